/*
 * Collects the vehicle's condition, manufacture year, model year and mileage into the advert held
 * by the VehicleScreen listener. condition holds 1 for new and 2 for used, and saveFields writes
 * it out as the advert's type id. validateFields gates both the continue button and isValid.
 * onResume restores the fields from the advert, so the listener must be set first; when a data
 * provider is set, onCreateView also fills the fields and hides the continue button. getInstance
 * hands out one static instance until onDestroy clears it.
 */
package br.com.renvelia.revendas.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.payload.Vehicle;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ContextUtils;

import java.math.BigDecimal;

public class NewUsedFragment extends BaseFragment implements Validatable {
    private View rootView;
    private VehicleScreen listener;
    private Selectable dataProvider;
    private String tag;
    private static NewUsedFragment instance;
    private Button usedButton;
    private Button newButton;
    private Button continueButton;
    private EditText manufactureYearEdit;
    private EditText modelEdit;
    private EditText mileageEdit;

    /**
     * Starts at 1, but bindViews ends with selectUsed, so it is 2 once the views exist until
     * restoreState or fillFields changes it.
     */
    private int condition = 1;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_novo_usado, container, false);
        bindViews();

        if (dataProvider != null) {
            fillFields();
        }
        return rootView;
    }

    private void bindViews() {
        scrollView = rootView.findViewById(R.id.scrollview);
        manufactureYearEdit = rootView.findViewById(R.id.et_fabricacao);
        modelEdit = rootView.findViewById(R.id.et_modelo);
        mileageEdit = rootView.findViewById(R.id.et_km);
        // Reformats the mileage after each edit, keeping only its digits and passing them to
        // ContextUtils.formatNumberPtBr.
        mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener is removed while setText runs, or the programmatic change would
                // fire afterTextChanged again and loop.
                mileageEdit.removeTextChangedListener(this);

                BigDecimal parsed = parseMoney(editable);

                //noinspection ConstantConditions
                mileageEdit.setText(ContextUtils.formatNumberPtBr(parsed.toString()));
                // Puts the cursor back at the end, since setText resets it.
                mileageEdit.setSelection(mileageEdit.getText().length());

                mileageEdit.addTextChangedListener(this);
            }
        });
        usedButton = rootView.findViewById(R.id.bt_usado);
        usedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectUsed();
            }
        });
        newButton = rootView.findViewById(R.id.bt_novo);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectNew();
            }
        });

        continueButton = rootView.findViewById(R.id.bt_continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onContinue();
            }
        });
        // Used is the default selection, which also enables and focuses the mileage field.
        selectUsed();
    }

    private BigDecimal parseMoney(Editable money) {
        return parseDecimal(money.toString());
    }

    private BigDecimal parseDecimal(String money) {
        // Every non-digit is dropped, so "12.345 km" becomes 12345 and "1.234,5" becomes 12345.
        // Text with no digits becomes 0 instead of making BigDecimal throw.
        String unformatted = money.replaceAll("[^0-9]", "");
        if (unformatted.isEmpty()) unformatted = "0";
        return new BigDecimal(unformatted);
    }

    private void restoreState() {
        // "1".equals also copes with a null type id; every value other than "1" selects used.
        if ("1".equals(listener.getAdvert().getTypeId())) {
            selectNew();
        } else {
            selectUsed();
        }
        // Each field is overwritten only when the advert holds a non-empty value, so text the user
        // typed survives when the advert is still blank.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(listener.getAdvert().getManufactureYear()))
            manufactureYearEdit.setText(listener.getAdvert().getManufactureYear());
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(listener.getAdvert().getModelYear()))
            modelEdit.setText(listener.getAdvert().getModelYear());
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(listener.getAdvert().getMileage()))
            mileageEdit.setText(listener.getAdvert().getMileage());
    }

    public void setListener(VehicleScreen listener) {
        this.listener = listener;
    }

    public void setDataProvider(Selectable dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Lazily creates the shared instance; the same object comes back on every call until onDestroy
     * sets it to null.
     */
    public static NewUsedFragment getInstance() {
        if (instance == null) instance = new NewUsedFragment();
        return instance;
    }

    public void setFragmentTag(String tag) {
        this.tag = tag;
    }

    public String getFragmentTag() {
        return tag;
    }

    public void selectUsed() {
        usedButton.setSelected(true);
        newButton.setSelected(false);
        mileageEdit.setEnabled(true);
        mileageEdit.setHint("KM");
        mileageEdit.requestFocus();
        condition = 2;
    }

    /**
     * The mileage field is disabled but its text is kept; saveFields stores "0" for new vehicles
     * whatever it shows.
     */
    public void selectNew() {
        usedButton.setSelected(false);
        newButton.setSelected(true);
        mileageEdit.setEnabled(false);
        mileageEdit.setHint("ZERO KM");
        condition = 1;
    }

    public void onContinue() {
        // Fields are copied into the advert and persisted before navigation, so the next step sees
        // the saved values.
        if (validateFields()) {
            saveFields();
            listener.saveAdvert();

            // Seller notes "1" and "4" move to the next page only when an ItemListFragment
            // instance exists; otherwise this step does not move. Every other note reloads
            // SearchableButtonFragment and jumps straight to position 9, again only if that
            // instance exists.
            if (listener.getAdvert().getSellerNote().equals("1") || listener.getAdvert().getSellerNote().equals("4")) {
                if (ItemListFragment.getInstance() != null) {
                    AnalyticsEvents.logNewAdYearContinueClick(getContext());
                    ItemListFragment.getInstance().loadItems();
                    listener.nextPage();
                }
            } else if (SearchableButtonFragment.getInstance() != null) {
                SearchableButtonFragment.getInstance().loadItems();
                listener.selectPosition(9);
            }


        }
    }

    private void saveFields() {
        // Stores condition as text, "1" or "2", which is the form restoreState and fillFields read
        // back.
        listener.getAdvert().setTypeId(String.valueOf(condition));
        listener.getAdvert().setManufactureYear(manufactureYearEdit.getText().toString());
        listener.getAdvert().setModelYear(modelEdit.getText().toString());
        if (condition == 1) {
            listener.getAdvert().setMileage("0");
        } else {
            // Strips the number formatting added by the watcher, so a formatted 12345 is stored as
            // "12345"; an empty field is stored as "0".
            String mileage = mileageEdit.getText().toString().replaceAll("[^0-9]", "");

            if (mileage.isEmpty()) mileage = "0";

            listener.getAdvert().setMileage(mileage);
        }
    }

    /**
     * Every failing field gets its own error, so all problems show at once. ready ends false if
     * any check fails.
     */
    private boolean validateFields() {
        boolean ready = true;
        if (manufactureYearEdit.getText().toString().equals("")) {
            manufactureYearEdit.setError("Campo obrigatório");
            manufactureYearEdit.animate();
            ready = false;
        } else {
            manufactureYearEdit.setError(null);
            ready = true;
        }
        if (modelEdit.getText().toString().equals("")) {
            modelEdit.setError("Campo obrigatório");
            modelEdit.animate();
            ready = false;
        } else {
            modelEdit.setError(null);
        }

        // The model year must be the manufacture year or the year after it
        if (ready) {
            // For a manufacture year of 2019, model years 2019 and 2020 pass, while 2018 and 2021
            // are rejected.
            if (Integer.parseInt(modelEdit.getText().toString()) > Integer.parseInt(manufactureYearEdit.getText().toString()) + 1 ||
                    Integer.parseInt(modelEdit.getText().toString()) < Integer.parseInt(manufactureYearEdit.getText().toString())) {
                modelEdit.setError("Ano modelo inválido");
                modelEdit.animate();
                ready = false;
            } else {
                modelEdit.setError(null);
            }
        }
        // Mileage is required only for used vehicles; on failure the view scrolls to the bottom so
        // the field with the error is on screen.
        if (condition == 2) {
            if (mileageEdit.getText().toString().equals("")) {
                mileageEdit.setError("Campo obrigatório");
                mileageEdit.animate();
                ready = false;
                scrollView.fullScroll(scrollView.FOCUS_DOWN);
            } else {
                mileageEdit.setError(null);
            }
        }
        return ready;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes the next getInstance call build a fresh fragment
        // instead of returning a destroyed one.
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && manufactureYearEdit != null) {
            // The 100 ms delay lets the page become visible before the keyboard is asked for. This
            // can run before onCreateView, when the field is still null and no keyboard is asked for.
            manufactureYearEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showKeyboard(getActivity());
                }
            }, 100);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only type ids "1" and "2" fill the fields; any other value leaves them empty. For used
     * vehicles the mileage is set after selectUsed, once the field is enabled, and goes through
     * the formatting watcher.
     */
    public void fillFields() {
        continueButton.setVisibility(View.GONE);
        Vehicle vehicle = listener.getAdvert();
        if (vehicle.getTypeId().equals("1")) {
            manufactureYearEdit.setText(vehicle.getManufactureYear());
            modelEdit.setText(vehicle.getModelYear());
            selectNew();
        } else if (vehicle.getTypeId().equals("2")) {
            manufactureYearEdit.setText(vehicle.getManufactureYear());
            modelEdit.setText(vehicle.getModelYear());
            selectUsed();
            mileageEdit.setText(vehicle.getMileage());
        }
    }


    @Override
    public boolean isValid() {
        // Only saves once the views exist and the fields pass validateFields; before that it
        // reports not valid instead of reading null fields.
        if (getView() != null && validateFields()) {
            saveFields();
            return true;
        } else {
            return false;
        }
    }

    public void onVisible() {
    }
}
