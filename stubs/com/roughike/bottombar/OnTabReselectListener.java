// Stand-in for the BottomBar library's reselection callback (not served here).
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
