/*
 * Fragment subclass with no code of its own; it adds nothing to the framework Fragment.
 */
package br.com.renvelia.revendas.views.fragments;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {
    public EmptyFragment() {
    }
}
