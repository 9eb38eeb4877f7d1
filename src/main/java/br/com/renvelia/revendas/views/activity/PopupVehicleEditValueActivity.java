/*
 * Popup that edits a vehicle's price by hosting a PaymentMethodFragment in edit mode. The fragment
 * receives the launch intent's extras as its arguments.
 */
package br.com.renvelia.revendas.views.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.views.fragments.PaymentMethodFragment;

public class PopupVehicleEditValueActivity extends BaseActivity{

    /**
     * Request code that a caller starts this popup with and checks in onActivityResult.
     */
    public static int requestCode = 12;
    PaymentMethodFragment valueFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_edit_value);
        setupFragment();
    }

    private void setupFragment(){
        valueFragment = new PaymentMethodFragment();
        // Edit mode is set before the fragment is committed, so it is in place when the fragment
        // is attached.
        valueFragment.setEditMode(true);
        // The fragment reads its data directly from the caller's extras.
        valueFragment.setArguments(getIntent().getExtras());

        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.add(R.id.flContainer, valueFragment);
        fr.commit();

        setDialogSize();
        setRoundedWindowBackground();

        setupToolbar();
    }

    private void setupToolbar(){
        // toolbar is not declared in this class, so it is an inherited field.
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "PREÇO");
    }
}
