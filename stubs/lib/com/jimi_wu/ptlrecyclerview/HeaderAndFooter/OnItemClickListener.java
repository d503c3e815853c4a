package com.jimi_wu.ptlrecyclerview.HeaderAndFooter;

/**
 * Stand-in for OnItemClickListener of the ptlrecyclerview library (com.jimi_wu), which no registry
 * this build uses serves. Told when a row of the wrapped adapter is tapped; position counts the
 * wrapped adapter's rows only, without the header.
 */
public interface OnItemClickListener {
    void OnItemClick(int position);
}
