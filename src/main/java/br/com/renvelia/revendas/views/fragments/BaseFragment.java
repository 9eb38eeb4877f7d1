/*
 * Base fragment that tracks, through the ready flag, whether the last request ended in a
 * connection error, and shows a retry dialog when one does. showConnectionError clears ready, and
 * a retry calls onFilterChanged on the given listener. The default onFilterChanged sets ready
 * again; SearchableButtonFragment overrides it and calls super to keep this behaviour.
 */
package br.com.renvelia.revendas.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import br.com.renvelia.revendas.interfaces.FilterListener;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.activity.BaseActivity;

public class BaseFragment extends Fragment implements FilterListener {
	/**
	 * Read by subclasses such as SearchableButtonFragment.isValid to decide whether their data may
	 * be saved.
	 */
	boolean ready = true;

	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	void dismissLoading() {
		if (this.getActivity() != null) {
			((BaseActivity)this.getActivity()).hideProgress();
		}

	}

	public void showConnectionError(final FilterListener listener, final ApiOperation op, ConnectionErrorDialogFragment.ErrorType error) {
		this.ready = false;
		// When the fragment is not attached no dialog is shown, yet ready stays false until
		// onFilterChanged runs.
		if (this.isAdded()) {
			ConnectionErrorDialogFragment errorFragment = new ConnectionErrorDialogFragment();
			errorFragment.setErrorType(error);
			FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
			transaction.add(errorFragment, "TAG");
			transaction.commit();
			errorFragment.setRetryListener(new DialogUtils.ConfirmListener() {
				@Override
				public void onPositive() {
					listener.onFilterChanged(op);
				}

				@Override
				public void onNegative() {
				}
			});
		}

	}

	@Override
	public void onFilterChanged(ApiOperation operation) {
		this.ready = true;
	}
}
