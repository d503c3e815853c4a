/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page key is the view itself: it is
 * added to the pager when instantiated and removed when destroyed, and no state is saved.
 */
package me.jalvator.thanks.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class CPagerAdapter extends PagerAdapter {

    ArrayList<View> viewsList;


    public CPagerAdapter(ArrayList<View> viewsList) {
        this.viewsList = viewsList;
    }

    @Override
    public int getCount() {
        return viewsList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // key.
        return (arg0 == arg1);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (viewsList != null) {
            ((ViewPager) container).removeView(viewsList.get(position));
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(viewsList.get(position));
        return viewsList.get(position);
    }

    @Override
    public void restoreState(Parcelable savedstate, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state to restore.
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public void finishUpdate(View view) {
    }
}
