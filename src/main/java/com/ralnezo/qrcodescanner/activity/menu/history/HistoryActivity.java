/*
 * Shows two history lists, scanned codes and created codes, as tabs of a ViewPager. onCreate fills
 * the ResultFragment adapter's fragmentList and titleList side by side, sets the adapter on the
 * pager, and links the TabLayout to the pager.
 */
package com.ralnezo.qrcodescanner.activity.menu.history;

import adapter.ResultFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ralnezo.qrcodescanner.R;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.history.HistoryFragment;
import app.history.HistoryFragment2;

import common.ImageSaver;

/**
 * A class for showing scan history and create history data.
 */
public final class HistoryActivity extends AppCompatActivity {
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageSaver.setupActionBar(this, true);
        this.setContentView(R.layout.activity_history);
        this.viewPager = this.findViewById(R.id.main_tab_content);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        ResultFragment pagerAdapter = new ResultFragment(fragmentManager);
        HistoryFragment2 scanHistoryFragment = new HistoryFragment2();
        String scannerTitle = this.getString(R.string.title_scanner);
        // Fragments and titles are added in pairs, so index 0 is the scanner page and index 1 the
        // creator page; both lists must stay the same length and order.
        pagerAdapter.fragmentList.add(scanHistoryFragment);
        pagerAdapter.titleList.add(scannerTitle);
        HistoryFragment createHistoryFragment = new HistoryFragment();
        String creatorTitle = this.getString(R.string.title_creator);
        pagerAdapter.fragmentList.add(createHistoryFragment);
        pagerAdapter.titleList.add(creatorTitle);
        this.viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = this.findViewById(R.id.tab_layout);
        // Linking happens after the adapter is set, so the tabs are built from the two pages
        // already added.
        tabLayout.setupWithViewPager(this.viewPager);
    }
}
