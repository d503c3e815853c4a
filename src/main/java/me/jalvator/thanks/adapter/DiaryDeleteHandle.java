/*
 * Callback through which AddImageAdapter reports the position whose delete icon was tapped.
 */
package me.jalvator.thanks.adapter;

public interface DiaryDeleteHandle {
    void deleteItem(final int position);

}
