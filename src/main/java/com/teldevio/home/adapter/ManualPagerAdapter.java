/*
 * Pages through a fixed list of ready-made views, adding each to the pager when it is shown and
 * removing it when the pager drops it.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ManualPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<View> mViewList;

    public ManualPagerAdapter(Context context, List<View> data) {
        mContext = context;
        mViewList = data;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i("INFO", "instantiate item:" + position);
        container.addView(mViewList.get(position));
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i("INFO", "destroy item:" + position);
        // Removal looks the view up in the list by position, so the list must keep its order while
        // pages are live.
        container.removeView(mViewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
