package com.weather.chanel.pandevaccu.forecast.weather.customview;

import androidx.viewpager.widget.ViewPager;

import com.weather.chanel.pandevaccu.forecast.adapters.LocationPagerAdapter;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;

import java.util.ArrayList;

/**
 * Page listener of the main screen's pager. With more than one place, LocationPagerAdapter puts
 * a copy of the last place before the first and a copy of the first after the last; when a swipe
 * settles on a copy, the pager jumps to the real page without animation, so the places loop. A
 * selected page gets its place bound (title, weather, ads) once the pager has laid it out.
 */
public class PageIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
    private final ViewPager pager;
    private final LocationPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public PageIndicatorListener(ViewPager pager, LocationPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageSelected(final int position) {
        // Posted: right after setAdapter the pager selects a page before it has built the page.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pager.getCurrentItem() == position) {
                    adapter.updateFragmentAt(position);
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int size = addresses.size();
        if (state != ViewPager.SCROLL_STATE_IDLE || adapter.getCount() != size + 2) {
            return;
        }
        int current = pager.getCurrentItem();
        if (current == 0) {
            pager.setCurrentItem(size, false);
        } else if (current == size + 1) {
            pager.setCurrentItem(1, false);
        }
    }
}
