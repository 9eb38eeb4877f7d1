package br.com.renvelia.revendas.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Fires onLoadMore once when the last item is visible. A subclass must clear loading after the
 * data arrives, or set finished to stop paging.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public boolean loading = false; // True if we are still waiting for the last set of data to load.
    public boolean finished = false; // True if we have reached the end of the list.

    private LinearLayoutManager layoutManager;

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Callback method to be invoked when the RecyclerView has been scrolled. This will be called after the scroll has completed.
     * <p/>
     * This callback will also be called if visible item range changes after a layout calculation. In that case,  dx and  dy will be 0.
     *
     * @param view The RecyclerView which scrolled.
     * @param dx   The amount of horizontal scroll.
     * @param dy   The amount of vertical scroll.
     */
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // The loading guard stops repeated scroll callbacks from asking for the same page twice.
        if (!loading && !finished) {
            // setLayoutManager must be called before the first scroll, or this throws
            // NullPointerException.
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // Example: first 10 + visible 5 >= total 15 triggers a load.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                loading = true;
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();
}
