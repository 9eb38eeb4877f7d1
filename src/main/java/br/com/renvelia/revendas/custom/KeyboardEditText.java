/*
 * Edit text that detects the back key while its soft keyboard is open and passes its current text
 * to an OnImeBackListener.
 */
package br.com.renvelia.revendas.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public final class KeyboardEditText extends AppCompatEditText {

    private OnImeBackListener imeBackListener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees keys before the input method handles them. Only the release of back is
        // reported, so one press fires one callback rather than two.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (imeBackListener != null) imeBackListener.onImeBack(this, this.getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(OnImeBackListener listener) {
        imeBackListener = listener;
    }

    public interface OnImeBackListener {
        void onImeBack(KeyboardEditText editText, String text);
    }
}
