/*
 * Puts an on/off switch over DirectionalViewPager. While pagingEnabled is false, both touch
 * handlers return false without calling the parent, so there are no swipes and no direction
 * reports. While it is true, the parent's direction rules apply.
 */
package br.com.renvelia.revendas.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NewAdvertViewPager extends DirectionalViewPager {

    /**
     * Starts enabled; setPagingEnabled can switch it at any time.
     */
    private boolean pagingEnabled = true;

    public NewAdvertViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
