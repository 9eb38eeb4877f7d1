/*
 * Shows a dealer's profile in an editable form, lets the user change opening hours, phones,
 * e-mails, website and option flags, and sends the changes back through ResaleService. onCreate
 * binds the views with initViews, then loadResale fetches the profile asynchronously; on success
 * it is kept in resale and copied into the widgets by bindResale. Saving runs the other way:
 * saveResale calls collectFormData, which writes the widget values back into that same resale
 * object, and then posts it. Connection errors open a confirm dialog tagged with GET_ITEM or
 * POST_ITEM, and onFilterChanged uses that tag to rerun the load or the save.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.pribevia.MaskedTextWatcher;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.OpeningHours;
import br.com.renvelia.revendas.service.api.ResaleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.ImageLoader;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ResaleEditActivity extends BaseActivity {
    /**
     * Set to the activity itself in initViews; the listeners use it for toasts and for the time
     * picker dialog.
     */
    Context context;
    Toolbar toolbar;

    private CircleImageView civRevendaFoto;
    private TextView tvRazaoSocial;
    private TextView tvNomeFantasia;
    private TextView tvCpfCnpj;
    private TextView tvRgIe;
    private TextView tvEstado;
    private TextView tvCidade;
    private TextView tvCep;
    private TextView tvBairro;
    private TextView tvComplemento;
    private TextView tvEndereco;
    private EditText etDescricao;
    private EditText etWebsite;
    private CheckBox cbMensagemForaHorario;
    private EditText etSemanaManhaInicio;
    private EditText etSemanaTardeInicio;
    private EditText etSemanaManhaFim;
    private EditText etSemanaTardeFim;
    private EditText etSabadoManhaInicio;
    private EditText etSabadoTardeInicio;
    private EditText etSabadoManhaFim;
    private EditText etSabadoTardeFim;
    private EditText etDomingoManhaInicio;
    private EditText etDomingoTardeInicio;
    private EditText etDomingoManhaFim;
    private EditText etDomingoTardeFim;
    private LinearLayout llTelefoneComercial1;
    private EditText etTelefoneComercial1;
    private LinearLayout llTelefoneComercial2;
    private EditText etTelefoneComercial2;
    private LinearLayout llTelefoneComercial3;
    private EditText etTelefoneComercial3;
    private EditText etTelefoneCelular;
    private EditText etTelefoneFax;
    private EditText etTelefoneWhatsapp;
    private EditText etTelefoneNextel;
    private EditText etFalarCom;
    private EditText etEmail;
    private TextView tvWww;

    private CheckBox cbPropostas;
    private CheckBox cbSolicitacaoFoto;
    private CheckBox cbDeixarConsignacao;
    private CheckBox cbQntoRevendasPagam;
    private CheckBox cbPedidoEspecial;
    /**
     * Profile returned by the last successful load, or null until then; collectFormData edits this
     * object in place, so one instance carries both the loaded data and the pending edits.
     */
    private DealerProfile resale;

    /**
     * One service instance serves every load and save this activity makes.
     */
    private final ResaleService resaleService = new ResaleService();

    /**
     * Must run after setContentView and before loadResale, because bindResale and collectFormData
     * use these fields without null checks.
     */
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "EDITAR REVENDA");
        context = this;
        civRevendaFoto = findViewById(R.id.civ_revenda_foto);
        tvRazaoSocial = findViewById(R.id.tv_razao_social);
        tvNomeFantasia = findViewById(R.id.tv_nome_fantasia);
        tvCpfCnpj = findViewById(R.id.tv_cpf_cnpj);
        tvRgIe = findViewById(R.id.tv_rg_ie);
        tvEstado = findViewById(R.id.tv_estado);
        tvCidade = findViewById(R.id.tv_cidade);
        tvCep = findViewById(R.id.tv_cep);
        tvBairro = findViewById(R.id.tv_bairro);
        tvComplemento = findViewById(R.id.tv_complemento);
        tvEndereco = findViewById(R.id.tv_endereco);
        etDescricao = findViewById(R.id.et_descricao);
        etWebsite = findViewById(R.id.et_website);
        cbMensagemForaHorario=findViewById(R.id.cbMensagemAutomaticaForaHorario);
        etSemanaManhaInicio = findViewById(R.id.et_semana_manha_inicio);
        etSemanaTardeInicio = findViewById(R.id.et_semana_tarde_inicio);
        etSemanaManhaFim = findViewById(R.id.et_semana_manha_fim);
        etSemanaTardeFim = findViewById(R.id.et_semana_tarde_fim);
        etSabadoManhaInicio = findViewById(R.id.et_sabado_manha_inicio);
        etSabadoTardeInicio = findViewById(R.id.et_sabado_tarde_inicio);
        etSabadoManhaFim = findViewById(R.id.et_sabado_manha_fim);
        etSabadoTardeFim = findViewById(R.id.et_sabado_tarde_fim);
        etDomingoManhaInicio = findViewById(R.id.et_domingo_manha_inicio);
        etDomingoTardeInicio = findViewById(R.id.et_domingo_tarde_inicio);
        etDomingoManhaFim = findViewById(R.id.et_domingo_manha_fim);
        etDomingoTardeFim = findViewById(R.id.et_domingo_tarde_fim);
        tvWww = findViewById(R.id.tv_www);
        // The website prefix label stays hidden until bindResale finds that the stored website
        // starts with the label's own text.
        tvWww.setVisibility(View.GONE);
        llTelefoneComercial1 = findViewById(R.id.ll_telefone_comercial1);
        // The three commercial phone rows start hidden; bindResale reveals only as many as the
        // profile's phone count.
        llTelefoneComercial1.setVisibility(View.GONE);
        llTelefoneComercial2 = findViewById(R.id.ll_telefone_comercial2);
        llTelefoneComercial2.setVisibility(View.GONE);
        llTelefoneComercial3 = findViewById(R.id.ll_telefone_comercial3);
        llTelefoneComercial3.setVisibility(View.GONE);
        // Each icon is tinted once and then set as the left drawable of its field, so all the
        // contact fields share one gray tint.
        VectorDrawableCompat ic_ligar = VectorDrawableCompat.create(getResources(), R.drawable.ic_ligar_gray, getTheme());
        ic_ligar.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);

        etTelefoneComercial1 = findViewById(R.id.et_telefone_comercial1);
        etTelefoneComercial1.setCompoundDrawablesWithIntrinsicBounds(ic_ligar, null, null, null);
        etTelefoneComercial2 = findViewById(R.id.et_telefone_comercial2);
        etTelefoneComercial2.setCompoundDrawablesWithIntrinsicBounds(ic_ligar, null, null, null);
        etTelefoneComercial3 = findViewById(R.id.et_telefone_comercial3);
        etTelefoneComercial3.setCompoundDrawablesWithIntrinsicBounds(ic_ligar, null, null, null);

        VectorDrawableCompat ic_phone_iphone = VectorDrawableCompat.create(getResources(), R.drawable.ic_phone_iphone_gray, getTheme());
        ic_phone_iphone.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);

        etTelefoneCelular = findViewById(R.id.et_telefone_celular);
        etTelefoneCelular.setCompoundDrawablesWithIntrinsicBounds(ic_phone_iphone, null, null, null);

        VectorDrawableCompat ic_fax = VectorDrawableCompat.create(getResources(), R.drawable.ic_fax_gray, getTheme());
        ic_fax.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);

        etTelefoneFax = findViewById(R.id.et_telefone_fax);
        etTelefoneFax.setCompoundDrawablesWithIntrinsicBounds(ic_fax, null, null, null);

        VectorDrawableCompat ic_whatsapp = VectorDrawableCompat.create(getResources(), R.drawable.ic_whatsapp_gray, getTheme());
        ic_whatsapp.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
        etTelefoneWhatsapp = findViewById(R.id.et_telefone_whatsapp);
        etTelefoneWhatsapp.setCompoundDrawablesWithIntrinsicBounds(ic_whatsapp, null, null, null);

        VectorDrawableCompat ic_nextel = VectorDrawableCompat.create(getResources(), R.drawable.ic_nextel_flechas, getTheme());
        ic_nextel.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
        etTelefoneNextel = findViewById(R.id.et_telefone_nextel);
        etTelefoneNextel.setCompoundDrawablesWithIntrinsicBounds(ic_nextel, null, null, null);

        etFalarCom = findViewById(R.id.et_falar_com);
        etEmail = findViewById(R.id.et_email);
        cbPropostas = findViewById(R.id.cb_propostas);
        cbSolicitacaoFoto = findViewById(R.id.cb_solicitacao_foto);
        cbDeixarConsignacao = findViewById(R.id.cb_deixar_consignacao);
        cbQntoRevendasPagam = findViewById(R.id.cb_qnto_revendas_pagam);
        cbPedidoEspecial = findViewById(R.id.cb_pedido_especial);
    }

    /**
     * Copies every profile value into its widget, then adds clear buttons and masks to the fields;
     * each opening-hours slot is read in its own try block, so a missing or short list leaves only
     * that field empty instead of stopping the rest of the binding.
     */
    public void bindResale(final DealerProfile revenda) {
        ImageLoader.loadCircleImage(this, revenda.getLogoUrl(), civRevendaFoto);
        tvRazaoSocial.setText(revenda.getCompanyName());
        tvNomeFantasia.setText(revenda.getUserName());
        tvCpfCnpj.setText(revenda.getTaxId());
        tvRgIe.setText(revenda.getRegistrationId());
        tvEstado.setText(revenda.getStateName());
        tvCidade.setText(revenda.getCityName());
        tvCep.setText(String.valueOf(revenda.getZipCode()));
        tvBairro.setText(revenda.getNeighborhood());
        tvComplemento.setText("");
        tvEndereco.setText(revenda.getAddressDescription());
        // Each day is a list of two periods, index 0 for the morning and 1 for the afternoon, and
        // each period holds [start, end]; collectFormData writes back to the same positions.
        OpeningHours openingHours = revenda.getOpeningHours();
        try {
            etSemanaManhaInicio.setText(openingHours.getWeekdays().get(0).get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etSemanaManhaFim.setText(openingHours.getWeekdays().get(0).get(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etSemanaTardeInicio.setText(openingHours.getWeekdays().get(1).get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etSemanaTardeFim.setText(openingHours.getWeekdays().get(1).get(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etSabadoManhaInicio.setText(openingHours.getSaturday().get(0).get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Saturday and Sunday slots turn a null entry into an empty string before it is shown;
            // the weekday slots above pass the value through unchanged.
            etSabadoTardeInicio.setText(openingHours.getSaturday().get(1).get(0) == null ? "" : openingHours.getSaturday().get(1).get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etSabadoManhaFim.setText(openingHours.getSaturday().get(0).get(1) == null ? "" : openingHours.getSaturday().get(0).get(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etSabadoTardeFim.setText(openingHours.getSaturday().get(1).get(1) == null ? "" : openingHours.getSaturday().get(1).get(1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            etDomingoManhaInicio.setText(openingHours.getSunday().get(0).get(0) == null ? "" : openingHours.getSunday().get(0).get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etDomingoTardeInicio.setText(openingHours.getSunday().get(1).get(0) == null ? "" : openingHours.getSunday().get(1).get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etDomingoManhaFim.setText(openingHours.getSunday().get(0).get(1) == null ? "" : openingHours.getSunday().get(0).get(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            etDomingoTardeFim.setText(openingHours.getSunday().get(1).get(1) == null ? "" : openingHours.getSunday().get(1).get(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cbMensagemForaHorario.setChecked(revenda.getAutoChatReply());
        // Every time field gets a clear icon and a touch handler that opens the time picker, so
        // times are picked rather than typed.
        setupClearButton(etSemanaManhaInicio);
        setupClearButton(etSemanaTardeInicio);
        setupClearButton(etSemanaManhaFim);
        setupClearButton(etSemanaTardeFim);
        setupClearButton(etSabadoManhaInicio);
        setupClearButton(etSabadoTardeInicio);
        setupClearButton(etSabadoManhaFim);
        setupClearButton(etSabadoTardeFim);
        setupClearButton(etDomingoManhaInicio);
        setupClearButton(etDomingoTardeInicio);
        setupClearButton(etDomingoManhaFim);
        setupClearButton(etDomingoTardeFim);
        // The masks are attached before any text is set, so the digits written below are shown
        // already in the masked layout.
        MaskedTextWatcher phoneMask1 = new MaskedTextWatcher("(##)####-####", etTelefoneComercial1);
        etTelefoneComercial1.addTextChangedListener(phoneMask1);
        MaskedTextWatcher phoneMask2 = new MaskedTextWatcher("(##)####-####", etTelefoneComercial2);
        etTelefoneComercial2.addTextChangedListener(phoneMask2);
        MaskedTextWatcher phoneMask3 = new MaskedTextWatcher("(##)####-####", etTelefoneComercial3);
        etTelefoneComercial3.addTextChangedListener(phoneMask3);
        MaskedTextWatcher whatsappMask = new MaskedTextWatcher("(##)#####-####", etTelefoneWhatsapp);
        etTelefoneWhatsapp.addTextChangedListener(whatsappMask);

        // Row visibility comes from the phone count, not from the size of the phone list that
        // fills the fields; a count of 2 shows rows 1 and 2, even if the list holds three numbers.
        int quantidadeTelefonesComerciais = revenda.getMaxPhones();
        if (quantidadeTelefonesComerciais > 0) {
            llTelefoneComercial1.setVisibility(View.VISIBLE);
        }
        if (quantidadeTelefonesComerciais > 1) {
            llTelefoneComercial2.setVisibility(View.VISIBLE);
        }
        if (quantidadeTelefonesComerciais > 2) {
            llTelefoneComercial3.setVisibility(View.VISIBLE);
        }
        // Only the first three numbers are used, and all non-digits are stripped first so the mask
        // can lay out the raw digits again; a stored "(11) 2345-6789" becomes "1123456789" before
        // it is masked.
        for (int i = 0; i < revenda.getUserPhones().size(); i++) {
            String telefone = revenda.getUserPhones().get(i);
            telefone = telefone.replaceAll("[^0-9]", "");
            if (i == 0)
                etTelefoneComercial1.setText(telefone == null ? "" : telefone);
            else if (i == 1)
                etTelefoneComercial2.setText(telefone == null ? "" : telefone);
            else if (i == 2)
                etTelefoneComercial3.setText(telefone == null ? "" : telefone);
        }

        for (int i = 0; i < revenda.getUserWhatsapps().size(); i++) {
            String zap = revenda.getUserWhatsapps().get(i);
            zap = zap.replaceAll("[^0-9]", "");
            if (i == 0)
                etTelefoneWhatsapp.setText(zap == null ? "" : zap);
            else if (i == 1)
                etTelefoneWhatsapp.setText(zap == null ? "" : zap);
        }
        // Mobile and Nextel use the nine-digit mask "(##)#####-####", while fax uses the
        // eight-digit one; each value is stripped to digits after its mask is attached.
        MaskedTextWatcher mask = new MaskedTextWatcher("(##)#####-####", etTelefoneCelular);
        etTelefoneCelular.addTextChangedListener(mask);
        etTelefoneCelular.setText(revenda.getUserPhone().replaceAll("[^0-9]", ""));

        mask = new MaskedTextWatcher("(##)####-####", etTelefoneFax);
        etTelefoneFax.addTextChangedListener(mask);
        etTelefoneFax.setText(revenda.getUserFax().replaceAll("[^0-9]", ""));

        mask = new MaskedTextWatcher("(##)#####-####", etTelefoneNextel);
        etTelefoneNextel.addTextChangedListener(mask);
        etTelefoneNextel.setText(revenda.getMobile().replaceAll("[^0-9]", ""));

        etFalarCom.setText(revenda.getContact());
        etEmail.setText(revenda.getUserEmail());
        etDescricao.setText(revenda.getDescription());
        String[] split = revenda.getWebsite().split(Pattern.quote("."));
        String www = revenda.getWebsite();
        String tv = tvWww.getText().toString();
        if (split.length > 0 && (tv.equals(split[0] + "."))) {
            www = www.replace(tv, "");
            tvWww.setVisibility(View.VISIBLE);
        }
        etWebsite.setText(www);
        cbPropostas.setChecked(revenda.getReceivePropostas());
        cbSolicitacaoFoto.setChecked(revenda.getReceivePhotoRequests());
        cbDeixarConsignacao.setChecked(revenda.getReceiveConsignment());
        cbQntoRevendasPagam.setChecked(revenda.getReceiveQtdRevendasPagam());
        cbPedidoEspecial.setChecked(revenda.getReceiveSpecialOrder());

        // The time fields are always re-enabled after a bind.
        setFieldsEnabled(true);

    }

    /**
     * Toggles only the twelve opening-hours fields; the other inputs are not affected.
     */
    private void setFieldsEnabled(boolean enabled) {
        etSemanaManhaInicio.setEnabled(enabled);
        etSemanaTardeInicio.setEnabled(enabled);
        etSemanaManhaFim.setEnabled(enabled);
        etSemanaTardeFim.setEnabled(enabled);
        etSabadoManhaInicio.setEnabled(enabled);
        etSabadoTardeInicio.setEnabled(enabled);
        etSabadoManhaFim.setEnabled(enabled);
        etSabadoTardeFim.setEnabled(enabled);
        etDomingoManhaInicio.setEnabled(enabled);
        etDomingoTardeInicio.setEnabled(enabled);
        etDomingoManhaFim.setEnabled(enabled);
        etDomingoTardeFim.setEnabled(enabled);
    }

    /**
     * Starts the fetch behind a progress indicator. The result arrives later in the listener, so
     * resale is null until onSuccess has run.
     */
    public void loadResale() {
        showProgress("Carregando...");
        resaleService.fetchResaleData(this, new ItemListener<DealerProfile>() {
            @Override
            public void onSuccess(DealerProfile item) {
                // Stored before binding so that a later saveResale has an object to update.
                resale = item;
                bindResale(resale);
                hideProgress();
            }

            @Override
            public void onError(String message) {
                hideProgress();
                DialogUtils.showToast(context, message);
            }

            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                // Tagged GET_ITEM so that a retry through onFilterChanged reruns this load.
                handleFailure(message, ApiOperation.GET_ITEM, errorType);
            }
        });
    }

    /**
     * Does nothing until a load has succeeded, because collectFormData writes into the loaded
     * object and needs its lists to be present.
     */
    public void saveResale() {
        if (resale == null) {
            return;
        }
        showProgress("Alterando dados...");
        // The form is copied into resale first, so the request sends the edited values.
        collectFormData();
        resaleService.changeResaleData(this, resale, new ItemListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to String and passed to onSaveSuccess, which shows a fixed
                // success text instead of that string.
                onSaveSuccess((String) result);
            }

            public void onSaveSuccess(String message) {
                hideProgress();
                DialogUtils.showToast(context, "Dados alterados com sucesso");
            }

            @Override
            public void onError(String message) {
                hideProgress();
                DialogUtils.showToast(context, message);
            }

            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                // Tagged POST_ITEM so that a retry through onFilterChanged reruns the whole save,
                // including collecting the form again.
                handleFailure(message, ApiOperation.POST_ITEM, errorType);
            }
        });
    }

    /**
     * Writes the form back into resale. Each opening-hours list must already hold two periods with
     * two entries each, because the values are written with set on fixed indices and no entries
     * are added.
     */
    public void collectFormData() {

        // A null observations value is replaced with an empty string; the form has no field for
        // it.
        if (resale.getObservations() == null){
            resale.setObservations("");
        }

        resale.setDescription(etDescricao.getText().toString());
        OpeningHours openingHours = resale.getOpeningHours();
        // The hours object is always marked not uninterrupted before the values are written back.
        openingHours.setUninterrupted(false);
        // All twelve slots are blanked first and then overwritten only from non-empty fields
        // below, so a cleared field is saved as "" and never as its old value.
        resale.getOpeningHours().getWeekdays().get(0).set(0, "");
        resale.getOpeningHours().getWeekdays().get(0).set(1, "");
        resale.getOpeningHours().getWeekdays().get(1).set(0, "");
        resale.getOpeningHours().getWeekdays().get(1).set(1, "");

        resale.getOpeningHours().getSaturday().get(0).set(0, "");
        resale.getOpeningHours().getSaturday().get(0).set(1, "");
        resale.getOpeningHours().getSaturday().get(1).set(0, "");
        resale.getOpeningHours().getSaturday().get(1).set(1, "");

        resale.getOpeningHours().getSunday().get(0).set(0, "");
        resale.getOpeningHours().getSunday().get(0).set(1, "");
        resale.getOpeningHours().getSunday().get(1).set(0, "");
        resale.getOpeningHours().getSunday().get(1).set(1, "");

        String www = etWebsite.getText().toString();
        if (tvWww.getVisibility() == View.VISIBLE) {
            www = tvWww.getText().toString() + www;
        }
        resale.setWebsite(www);
        if (etSemanaManhaInicio.getText().toString().length() > 0) {
            resale.getOpeningHours().getWeekdays().get(0).set(0, etSemanaManhaInicio.getText().toString());
        }
        if (etSemanaManhaFim.getText().toString().length() > 0) {
            resale.getOpeningHours().getWeekdays().get(0).set(1, etSemanaManhaFim.getText().toString());
        }
        if (etSemanaTardeInicio.getText().toString().length() > 0) {
            resale.getOpeningHours().getWeekdays().get(1).set(0, etSemanaTardeInicio.getText().toString());
        }
        if (etSemanaTardeFim.getText().toString().length() > 0) {
            resale.getOpeningHours().getWeekdays().get(1).set(1, etSemanaTardeFim.getText().toString());
        }

        if (etSabadoManhaInicio.getText().toString().length() > 0) {
            resale.getOpeningHours().getSaturday().get(0).set(0, etSabadoManhaInicio.getText().toString());
        }
        if (etSabadoManhaFim.getText().toString().length() > 0) {
            resale.getOpeningHours().getSaturday().get(0).set(1, etSabadoManhaFim.getText().toString());
        }
        if (etSabadoTardeInicio.getText().toString().length() > 0) {
            resale.getOpeningHours().getSaturday().get(1).set(0, etSabadoTardeInicio.getText().toString());
        }
        if (etSabadoTardeFim.getText().toString().length() > 0) {
            resale.getOpeningHours().getSaturday().get(1).set(1, etSabadoTardeFim.getText().toString());
        }

        if (etDomingoManhaInicio.getText().toString().length() > 0) {
            resale.getOpeningHours().getSunday().get(0).set(0, etDomingoManhaInicio.getText().toString());
        }
        if (etDomingoManhaFim.getText().toString().length() > 0) {
            resale.getOpeningHours().getSunday().get(0).set(1, etDomingoManhaFim.getText().toString());
        }

        if (etDomingoTardeInicio.getText().toString().length() > 0) {
            resale.getOpeningHours().getSunday().get(1).set(0, etDomingoTardeInicio.getText().toString());
        }
        if (etDomingoTardeFim.getText().toString().length() > 0) {
            resale.getOpeningHours().getSunday().get(1).set(1, etDomingoTardeFim.getText().toString());
        }
        resale.setAutoChatReply(cbMensagemForaHorario.isChecked());
        // The phone list is rebuilt from the non-empty fields in order, so gaps close up: fields
        // "", "(11)2345-6789", "" give a one-item list. The values are stored with the mask
        // characters they show.
        resale.getUserPhones().clear();
        if (!etTelefoneComercial1.getText().toString().equals(""))
            resale.getUserPhones().add(etTelefoneComercial1.getText().toString());
        if (!etTelefoneComercial2.getText().toString().equals(""))
            resale.getUserPhones().add(etTelefoneComercial2.getText().toString());
        if (!etTelefoneComercial3.getText().toString().equals(""))
            resale.getUserPhones().add(etTelefoneComercial3.getText().toString());
        resale.getUserWhatsapps().clear();
        if (!etTelefoneWhatsapp.getText().toString().equals(""))
            resale.getUserWhatsapps().add(etTelefoneWhatsapp.getText().toString());
        // Mobile, fax and Nextel are stored exactly as shown, masked text included, and an empty
        // field is stored as "".
        resale.setUserPhone(etTelefoneCelular.getText().toString());
        resale.setUserFax(etTelefoneFax.getText().toString());
        resale.setMobile(etTelefoneNextel.getText().toString());
        resale.setContact(etFalarCom.getText().toString());
        resale.setUserEmail(etEmail.getText().toString());
        String mails[] = etEmail.getText().toString().split(";");
        for (int i = 0; i < mails.length; i++) {
            mails[i] = mails[i].trim();
        }

        // Arrays.asList returns a fixed-size list backed by mails, so code that later adds to or
        // removes from this list will throw UnsupportedOperationException.
        List<String> userMails = Arrays.asList(mails);
        resale.setUserEmails(userMails);
        resale.setReceivePropostas(cbPropostas.isChecked());
        resale.setReceivePhotoRequests(cbSolicitacaoFoto.isChecked());
        resale.setReceiveConsignment(cbDeixarConsignacao.isChecked());
        resale.setReceiveQtdRevendasPagam(cbQntoRevendasPagam.isChecked());
        resale.setReceiveSpecialOrder(cbPedidoEspecial.isChecked());
    }

    /**
     * Puts a tinted clear icon as the right drawable and hides the cursor, because the field is
     * edited through the time picker rather than the keyboard.
     */
    private void setupClearButton(final EditText editText) {
        VectorDrawableCompat clearButton = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_black_24dp, getTheme());
        clearButton.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearButton, null);
        editText.setCursorVisible(false);
        // A tap on the clear icon empties the field; a tap elsewhere opens the time picker
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release of a touch is handled; other actions return false and get the
                // default EditText handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int[] location = new int[2];
                    editText.getLocationInWindow(location);
                    // getRawX is a screen coordinate while getRight is relative to the parent, so
                    // when the window offset is larger than getRight, that offset is added to get
                    // the field's right edge before the icon width is subtracted.
                    if (location[0] > editText.getRight()) {
                        // Index 2 of the compound drawables is the right one set above; a release
                        // within its width from the right edge clears the field and consumes the
                        // event.
                        if (event.getRawX() >= (location[0] + editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width())) {
                            editText.setText("");
                            return true;
                        } else {
                            // A release anywhere else opens the picker and still returns false, so
                            // the EditText goes on to handle the touch itself.
                            showTimePicker(editText);
                        }
                    } else {
                        if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width())) {
                            editText.setText("");
                            return true;
                        } else {
                            showTimePicker(editText);
                        }
                    }
                }
                return false;
            }
        });

    }

    /**
     * Opens a 24-hour picker seeded from the field's current "HH:mm" text and writes the choice
     * back into the same field.
     */
    public void showTimePicker(EditText editText) {
        String time[] = null;
        // The text is split at the first colon only: "08:30" seeds the picker at 8:30, and a field
        // without a colon, such as an empty one, starts at 00:00. Both parts must parse as
        // integers, which holds for text written by onTimeSet.
        if (editText.getText().toString().contains(":")) {
            time = editText.getText().toString().split(":", 2);
        } else {
            time = new String[]{"00", "00"};
        }
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Both parts are zero-padded to two digits, so 9 h 5 min becomes "09:05", the form
                // that bindResale shows and collectFormData saves.
                editText.setText(String.format(Locale.getDefault(), "%02d", selectedHour) + ':' + String.format(Locale.getDefault(), "%02d", selectedMinute));
            }
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);//Yes 24 hour time
        mTimePicker.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets vector drawables be loaded from resources on older platforms; it is set before
        // setContentView, which inflates the layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_resale_edit);
        // The views are bound before the load starts, because the success callback calls
        // bindResale on these fields.
        initViews();
        loadResale();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resale_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save item starts saveResale and the toolbar home button closes the screen; both
        // cases still go on to the superclass handler.
        if (id == R.id.menu_relase_save) {
            saveResale();
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the retry/confirm dialog for the failed operation and hides the progress indicator
     * that the load or save had shown.
     */
    private void handleFailure(String message, ApiOperation oper, ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(this, oper, errorType);
        hideProgress();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // Uses the same operation tags that handleFailure sends: GET_ITEM refetches the profile,
        // POST_ITEM collects the form again and resubmits it; any other operation only reaches the
        // superclass.
        if (operation == ApiOperation.GET_ITEM) {
            loadResale();
        } else if (operation == ApiOperation.POST_ITEM){
            saveResale();
        }
        super.onFilterChanged(operation);
    }
}
