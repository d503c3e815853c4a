package com.jimi_wu.ptlrecyclerview.PullToLoad;

/**
 * Stand-in for OnLoadListener of the ptlrecyclerview library (com.jimi_wu), which no registry this
 * build uses serves. Told when the load footer came into view and the next page should be fetched.
 * The list loads nothing more until completeLoad is called.
 */
public interface OnLoadListener {
    /**
     * @param loadType how the load started; this stand-in only loads automatically, and passes 0.
     */
    void onStartLoading(int loadType);
}
