/*
 * Static helpers that show a long toast and several AlertDialog variants, each method showing its
 * dialog at once. The user's choice comes back through SingleChoiceListener or ConfirmListener.
 * The plan-limit and message dialogs accept a null listener and dismiss themselves after calling
 * onPositive. The confirm and single-choice dialogs call their listener without a check, so they
 * need a non-null one.
 */
package br.com.renvelia.revendas.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import br.com.renvelia.revendas.R;

public class DialogUtils
{
    public static void showToast(Context context, String message) {
        // A null or empty message shows nothing, so callers can pass an unchecked error text.
        if(message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showPlanLimitDialog(Context context, int max, DialogUtils.ConfirmListener listener)
    {
        // The int is formatted through %s, so max 10 yields "O limite de 10 anúncios foi
        // atingido...".
        String message = String.format("O limite de %s anúncios foi atingido. Entre em contato conosco para alterar seu plano.", max);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message)
               .setTitle("Limite de plano")
               .setPositiveButton("OK", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if(listener != null) listener.onPositive();
                       dialog.dismiss();
                   }
               });


        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public interface SingleChoiceListener {
        void onItemSelected(int which);
    }

    public static void showSingleChoiceDialog(AppCompatActivity activity, String title, int checkItem, CharSequence[] items, final SingleChoiceListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setSingleChoiceItems(items, checkItem, null)
                .setPositiveButton(activity.getString(R.string.alert_filtros_pos_bt), new DialogInterface.OnClickListener()
                { @Override public void onClick(DialogInterface dialog, int which)
                {
                    // The choice list was set up with a null item listener, so taps only move the
                    // check mark. The chosen index is read from the list view when the button is
                    // pressed, and it is ListView.INVALID_POSITION (-1) if nothing is checked.
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    listener.onItemSelected(selectedPosition);
                    dialog.dismiss();
                }});

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public interface ConfirmListener
    {
        void onPositive();
        void onNegative();
    }


    public static void showConfirmDialog(AppCompatActivity activity, String message, String title, final ConfirmListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
               .setTitle(title)
               .setPositiveButton(activity.getString(R.string.alerta_positive_button), new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Only onPositive runs here; the negative handler dismisses the dialog
                       // before calling onNegative.
                       listener.onPositive();
                   }
               })
               .setNegativeButton(activity.getString(R.string.alerta_negative_button), new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       listener.onNegative();
                   }
               });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public static void showMessageDialog(Context context, String message, String title, final ConfirmListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
               .setTitle(title)
               .setPositiveButton("OK", new DialogInterface.OnClickListener()
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // This dialog only ever calls onPositive; onNegative is never invoked from
                       // it.
                       if(listener != null) listener.onPositive();
                       dialog.dismiss();
                   }
               });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
