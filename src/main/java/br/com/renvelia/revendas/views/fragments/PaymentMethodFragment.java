/*
 * Collects an advert's price, either as a cash total or as a financing down payment with optional
 * instalment count and value. Two buttons switch between the panels and set paymentType. Every
 * edit to an amount, the count or the switch recalculates whether Continue is enabled. Amount
 * fields are reformatted as currency by reading their digits as cents. In wizard mode, confirm
 * writes the values onto the presenter's advert and moves to the next page. In edit mode, the
 * fields are filled from the fragment arguments and confirm returns the values to the activity in
 * a result Intent under the same keys. setPresenter is needed before restoreSelection, isValid or
 * a wizard confirm.
 */
package br.com.renvelia.revendas.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.StringUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class PaymentMethodFragment extends BaseFragment implements Validatable {

    private VehicleScreen presenter;
    private Selectable listener;

    /**
     * Shared through getInstance and cleared in onDestroy, so other pages can reach the live
     * fragment.
     */
    private static PaymentMethodFragment instance;

    private String paymentDescription;

    /**
     * Set only by the two button listeners and loadArguments. onCreateView clicks one of the
     * buttons except in edit mode, where an unrecognized code leaves it unset.
     */
    private Vehicle.PaymentType paymentType;

    private EditText cashValueInput;
    private EditText downPaymentInput;
    private EditText installmentsInput;
    private EditText installmentValueInput;

    private Button continueButton;

    LinearLayout cashButton;
    LinearLayout financingButton;

    LinearLayout cashPanel;
    LinearLayout financingPanel;

    LinearLayout cashSelectIcon;
    LinearLayout financingSelectIcon;

    TextView titleText;

    SwitchCompat onlyDownPaymentSwitch;

    /**
     * Must be set before onCreateView, because it chooses between reading the arguments and
     * defaulting to the cash panel.
     */
    private boolean editMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forma_pagamento, container, false);

        cashButton = rootView.findViewById(R.id.llBtnAVista);
        financingButton = rootView.findViewById(R.id.llBtnFinanciamento);

        cashPanel = rootView.findViewById(R.id.llAVista);
        financingPanel = rootView.findViewById(R.id.llFinanciamento);

        cashSelectIcon = rootView.findViewById(R.id.img_select);
        financingSelectIcon = rootView.findViewById(R.id.img_select2);

        titleText = rootView.findViewById(R.id.tv_title_text);

        onlyDownPaymentSwitch = rootView.findViewById(R.id.switchApenasValorEntrada);

        cashValueInput = rootView.findViewById(R.id.et_valor_avista);
        downPaymentInput = rootView.findViewById(R.id.et_valor_entrada);
        installmentsInput = rootView.findViewById(R.id.et_numero_parcelas);
        installmentValueInput = rootView.findViewById(R.id.et_valor_parcela);

        continueButton = rootView.findViewById(R.id.bt_continuar);

        cashButton.setOnClickListener(createCashClickListener());
        financingButton.setOnClickListener(createFinancingClickListener());

        // The three money fields share the cents-based formatter. The instalment count below is a
        // plain number, so its watcher only revalidates.
        cashValueInput.addTextChangedListener(createCurrencyWatcher(cashValueInput));
        downPaymentInput.addTextChangedListener(createCurrencyWatcher(downPaymentInput));
        installmentValueInput.addTextChangedListener(createCurrencyWatcher(installmentValueInput));

        installmentsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                /* nothing to do */
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                /* nothing to do */
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmButton();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        onlyDownPaymentSwitch.setOnCheckedChangeListener(createOnlyDownPaymentListener());

        // The cash click sets paymentType and the Continue state for a new advert.
        if(editMode){
            loadArguments();
        } else {
            cashButton.callOnClick();
        }

        return rootView;
    }

    /**
     * A stored cash type ("1") selects the cash panel with its price, and any other type the
     * financing panel with the price as down payment and the instalments.
     */
    public void restoreSelection() {
        if (StringUtils.isNotEmpty(presenter.getAdvert().getPriceTypeId())) {
            if (presenter.getAdvert().getPriceTypeId().equals(Vehicle.PaymentType.A_VISTA.getCode())) {
                cashButton.callOnClick();
                if (StringUtils.isNotEmpty(presenter.getAdvert().getPrice())) {
                    // setText runs the currency watcher. For example, a stored price of "1500.00"
                    // is reduced to the digits 150000 and shown as 1500.00 in currency form.
                    cashValueInput.setText(presenter.getAdvert().getPrice());
                }
            } else {
                financingButton.callOnClick();
                if (StringUtils.isNotEmpty(presenter.getAdvert().getPrice())) {
                    downPaymentInput.setText(presenter.getAdvert().getPrice());
                }
                if (StringUtils.isNoneEmpty(presenter.getAdvert().getInstallmentCount())) {
                    installmentsInput.setText(presenter.getAdvert().getInstallmentCount());
                }
                if (StringUtils.isNoneEmpty(presenter.getAdvert().getInstallmentValue())) {
                    installmentValueInput.setText(presenter.getAdvert().getInstallmentValue());
                }
            }
        }
    }

    /**
     * Reads the keys TIPO_PAGAMENTO, VALOR_E_INICIAL, NUMERO_PARCELAS and VALOR_PARCELA, which are
     * the same keys confirm writes in edit mode.
     */
    void loadArguments(){
        if(editMode) {
            Bundle bundle = getArguments();
            paymentType = Vehicle.PaymentType.fromCode(bundle.getString("TIPO_PAGAMENTO"));

            if (paymentType == Vehicle.PaymentType.A_VISTA) {
                cashButton.callOnClick();
                cashValueInput.setText(bundle.getString("VALOR_E_INICIAL"));
            } else if (paymentType == Vehicle.PaymentType.FINANCIAMENTO) {
                financingButton.callOnClick();
                downPaymentInput.setText(bundle.getString("VALOR_E_INICIAL"));
                // The "0" defaults apply only when a key is absent from the bundle.
                installmentsInput.setText(bundle.getString("NUMERO_PARCELAS", "0"));
                installmentValueInput.setText(bundle.getString("VALOR_PARCELA", "0"));

                // The switch turns on when either instalment string equals "0", meaning only a
                // down payment was given. The comparison uses the raw argument strings, not the
                // formatted fields.
                onlyDownPaymentSwitch.setChecked(bundle.getString("NUMERO_PARCELAS").equals("0") || bundle.getString("VALOR_PARCELA").equals("0"));
                installmentsInput.setEnabled(!onlyDownPaymentSwitch.isChecked());
                installmentValueInput.setEnabled(!onlyDownPaymentSwitch.isChecked());
            }
            updateConfirmButton();
        }
    }

    /**
     * Toggling the switch only enables or disables the instalment fields and keeps their text,
     * which savePayment and confirm then ignore while it is on.
     */
    CompoundButton.OnCheckedChangeListener createOnlyDownPaymentListener(){
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                installmentsInput.setEnabled(!onlyDownPaymentSwitch.isChecked());
                installmentValueInput.setEnabled(!onlyDownPaymentSwitch.isChecked());
                updateConfirmButton();
            }
        };
    }

    TextWatcher createCurrencyWatcher(final EditText field){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself first; otherwise its own setText would call
                // afterTextChanged again without end.
                field.removeTextChangedListener(this);
                BigDecimal parsed = parseAmount(editable);
                // The currency format follows the default locale. Because parsing keeps every
                // digit, typing "4" after a shown 1.23 gives the digits 1234, which becomes 12.34,
                // so new digits enter from the cents side.
                String formatted = NumberFormat.getCurrencyInstance().format(parsed);
                field.setText(formatted);
                // The cursor is moved to the end so the next typed digit is appended after the
                // reformatted text.
                field.setSelection(field.getText().length() );
                field.addTextChangedListener(this);
                updateConfirmButton();
            }
        };
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    View.OnClickListener createFinancingClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = Vehicle.PaymentType.FINANCIAMENTO;

                titleText.setText("Valor de entrada");

                financingPanel.setVisibility(View.VISIBLE);
                cashPanel.setVisibility(View.GONE);

                // Re-entering financing restores the instalment fields' enabled state from the
                // current switch position.
                installmentsInput.setEnabled(!onlyDownPaymentSwitch.isChecked());
                installmentValueInput.setEnabled(!onlyDownPaymentSwitch.isChecked());

                cashSelectIcon.setVisibility(View.GONE);
                financingSelectIcon.setVisibility(View.VISIBLE);

                updateConfirmButton();
            }
        };
    }

    View.OnClickListener createCashClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = Vehicle.PaymentType.A_VISTA;

                titleText.setText("Valor Total");

                // Focuses the cash field; the instalment fields are left as they are.
                cashValueInput.requestFocus();

                cashPanel.setVisibility(View.VISIBLE);
                financingPanel.setVisibility(View.GONE);

                cashSelectIcon.setVisibility(View.VISIBLE);
                financingSelectIcon.setVisibility(View.GONE);

                updateConfirmButton();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if(isVisibleToUser && continueButton != null) {
            // The keyboard is shown after a 100 ms delay, letting the page become visible first;
            // before onCreateView continueButton is still null and no keyboard is asked for.
            continueButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showKeyboard(getActivity());
                }
            }, 100);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isValid() {
        // A ready page writes the payment onto the advert as part of validation, so this check has
        // a side effect.
        if(this.ready){
            savePayment();
        }
        return this.ready;
    }

    public static PaymentMethodFragment getInstance(){
        if(instance == null){
            instance = new PaymentMethodFragment();
        }
        return instance;
    }

    public void setPresenter(VehicleScreen presenter) {
        this.presenter = presenter;
    }

    public void setPaymentDescription(String description){
        this.paymentDescription = description;
    }

    public void setListener(Selectable vehicleCreationActivity) {
        this.listener = vehicleCreationActivity;
    }

    private BigDecimal parseAmount(Editable amount){
        return parseCurrency(amount.toString());
    }

    // keeps only the digits and reads them as cents
    private BigDecimal parseCurrency(String valueInput) {
        // For example, "R$ 1.234,56" keeps 123456 and becomes 1234.56. Because the value is a
        // whole number divided by 100, the ROUND_UP mode never changes a digit.
        String value = valueInput.replaceAll("[^0-9]", "");

        // Text with no digits counts as zero, so an emptied field parses to 0.00 instead of
        // throwing.
        if(value.isEmpty()){
            value = "0";
        }

        return new BigDecimal(value).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_UP);
    }

    public String getPaymentDescription(){
        return paymentDescription;
    }

    private void savePayment(){
        // paymentType must already be set, which one of the button clicks or loadArguments
        // guarantees.
        presenter.getAdvert().setPriceTypeId(paymentType.getCode());

        if(paymentType == Vehicle.PaymentType.A_VISTA){
            BigDecimal value = parseAmount(cashValueInput.getText());

            // The price is stored as a plain decimal string, for example "1234.56", not in the
            // formatted display text.
            presenter.getAdvert().setPrice(value.toString());
        }
        else if (paymentType == Vehicle.PaymentType.FINANCIAMENTO){
            BigDecimal amount = parseAmount(downPaymentInput.getText());

            presenter.getAdvert().setPrice(amount.toString());

            // Instalments are written, and the advert marked sold, only when the only-down-payment
            // switch is off; the count is stored as typed.
            if(!onlyDownPaymentSwitch.isChecked()) {
                String installments = installmentsInput.getText().toString();
                String installmentValue = parseAmount(installmentValueInput.getText()).toString();

                presenter.getAdvert().setSold(true);
                presenter.getAdvert().setInstallmentCount(installments);
                presenter.getAdvert().setInstallmentValue(installmentValue);
            }
        }
    }

    /**
     * Checks only for empty text. Zero amounts are handled by updateConfirmButton, which keeps
     * Continue disabled for them.
     */
    private boolean validateRequiredFields(){
        if(paymentType == Vehicle.PaymentType.A_VISTA){
            if (cashValueInput.getText().toString().equals("")) {
                cashValueInput.setError("Campo obrigatório");
                cashValueInput.animate();
                return false;
            } else {
                cashValueInput.setError(null);
            }
        }else if (paymentType == Vehicle.PaymentType.FINANCIAMENTO){
            if (downPaymentInput.getText().toString().equals("")) {
                downPaymentInput.setError("Campo obrigatório");
                downPaymentInput.animate();
                return false;
            } else {
                downPaymentInput.setError(null);
            }
        }

        return true;
    }

    /**
     * Cash: enabled only for a non-zero total. Financing: disabled when the down payment is zero,
     * or when the switch is off and the count or instalment value is zero. For example, a 5000.00
     * down payment with the switch off and an empty count is disabled.
     */
    private void updateConfirmButton(){
        if(paymentType == Vehicle.PaymentType.A_VISTA){
            BigDecimal amount = parseAmount(cashValueInput.getText());
            double value = Double.valueOf(amount.toString());

            if(value == 0){
                continueButton.setEnabled(false);
            } else {
                continueButton.setEnabled(true);
            }
        }
        else if (paymentType == Vehicle.PaymentType.FINANCIAMENTO){
            BigDecimal downPayment = parseAmount(downPaymentInput.getText());
            String installments = installmentsInput.getText().toString();
            BigDecimal installmentValue = parseAmount(installmentValueInput.getText());

            double entrada = Double.valueOf(downPayment.toString());
            double valorParcela = Double.valueOf(installmentValue.toString());
            int parcelas = 0;

            // A blank or non-numeric count falls back to 0 and so keeps Continue disabled unless
            // the switch is on.
            try {
                parcelas = Integer.valueOf(installments);
            } catch(Exception ignore){
            }

            continueButton.setEnabled(true);

            if (entrada == 0) {
                continueButton.setEnabled(false);
            } else {
                if (!onlyDownPaymentSwitch.isChecked()) {
                    if (parcelas == 0 || valorParcela == 0) {
                        continueButton.setEnabled(false);
                    }
                }
            }
        }
    }

    private void confirm(){
        if(validateRequiredFields()) {

            if(!editMode) {

                // The payment is saved even when the next page's fragment is missing; the page
                // only advances if PlateNotesFragment exists.
                savePayment();

                if (PlateNotesFragment.getInstance() != null) {
                    AnalyticsEvents.logNewAdStep13ContinueClick(getContext());

                    PlateNotesFragment.getInstance().onVisible();

                    presenter.saveAdvert();
                    presenter.nextPage();
                }
            } else {

                // Fields that don't apply are returned as "0", which loadArguments reads back as
                // only a down payment.
                String amount = "0";
                String installments = "0";
                String installmentValue = "0";

                if (paymentType == Vehicle.PaymentType.A_VISTA) {
                    BigDecimal value = parseAmount(cashValueInput.getText());

                    amount = value.toString();
                } else if (paymentType == Vehicle.PaymentType.FINANCIAMENTO) {
                    BigDecimal value = parseAmount(downPaymentInput.getText());

                    amount = value.toString();

                    if (!onlyDownPaymentSwitch.isChecked()) {
                        installments = installmentsInput.getText().toString();
                        installmentValue = parseAmount(installmentValueInput.getText()).toString();
                    }
                }

                // Amounts go out as plain decimal strings under the keys loadArguments reads, so
                // the result can be fed back into edit mode.
                Intent result = new Intent();
                result.putExtra("TIPO_PAGAMENTO", paymentType.getCode());
                result.putExtra("VALOR_E_INICIAL", amount);
                result.putExtra("NUMERO_PARCELAS", installments);
                result.putExtra("VALOR_PARCELA", installmentValue);

                // The result is set before finish so the calling activity receives it.
                getActivity().setResult(Activity.RESULT_OK, result);

                getActivity().finish();
            }
        }
    }
}
