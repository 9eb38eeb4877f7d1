// Stand-in for the BottomBar library's selection callback (not served here).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
