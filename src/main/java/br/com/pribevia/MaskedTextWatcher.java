/*
 * Formats an EditText while the user types. On each change the mask's literal characters are
 * stripped; if the remaining characters grew, they are re-masked with MaskUtils, and the result is
 * written back with the cursor at the end. The ignoreChange flag skips the change caused by that
 * write-back.
 */
package br.com.pribevia;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class MaskedTextWatcher implements TextWatcher {

    private String mask;
    private EditText editText;
    private Set<String> maskChars = new HashSet<>();
    private String previousText = "";
    private boolean ignoreChange;

    public MaskedTextWatcher(String mask, EditText editText){
        this.mask = mask;
        this.editText = editText;
        collectMaskChars();
    }

    private void collectMaskChars() {
        for(int i = 0; i < mask.length(); i++){
            char maskElem = mask.charAt(i);
            if('#' != maskElem){
                maskChars.add(String.valueOf(maskElem));
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String sMasked = "";

        String valueToMask = MaskUtils.removeChars(s.toString(), maskChars);

        // The write-back below re-enters this method; this branch only records its unmasked text
        // as the baseline for the next length comparison.
        if(ignoreChange){
            previousText = valueToMask;
            ignoreChange = false;
            return;
        }

        if(valueToMask.length() > previousText.length() ){
            sMasked = MaskUtils.applyMask(mask, valueToMask);
        } else {
            // An equal or shorter length, as after a deletion, keeps the text as typed, so the
            // literals are not re-added.
            sMasked = s.toString();
        }

        ignoreChange = true;
        editText.setText(sMasked);
        editText.setSelection(sMasked.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
