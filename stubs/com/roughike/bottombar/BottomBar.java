// Stand-in for the BottomBar library (not served here): a row of BottomBarTab children given in the
// layout; a tap selects its tab, or reselects the current one, and tells the listeners the tab id.
// Only the members the app calls.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;
    private int current = -1;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == current) {
                        if (reselectListener != null) reselectListener.onTabReSelected(v.getId());
                    } else {
                        selectTabAtPosition(position);
                    }
                }
            });
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }

    public void selectTabAtPosition(int position) {
        if (position == current) return;
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (selectListener != null) selectListener.onTabSelected(getChildAt(position).getId());
    }
}
