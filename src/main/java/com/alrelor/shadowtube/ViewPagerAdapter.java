/*
 * Serves the given views as pages, one per list element. It adds a view to the container when the
 * pager asks for that page and removes it when the pager drops it, and the view itself is the
 * page's key object.
 */
package com.alrelor.shadowtube;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over fixed views: the YouTube page first, the favourites list second.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> mViewList;

    public ViewPagerAdapter(List<View> viewList) {
        this.mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position other than 0 is titled "Favorites", so a third view would share that
        // title.
        return position == 0 ? "YouTube" : "Favorites";
    }
}
