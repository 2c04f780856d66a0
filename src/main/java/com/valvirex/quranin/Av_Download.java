/*
 * Shows the download screen as two swipeable tabs, "Downloading" and "Failed", in a ViewPager.
 * HomeTabAdapter builds Fragment_Downloading for page 0 and Fragment_FailedDownload for page 1. A
 * TitlePageIndicator bound to the pager shows the tab titles and styles them. singleton holds the
 * most recently created instance.
 */
package com.valvirex.quranin;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class Av_Download extends SherlockFragmentActivity {
	public static final int DIALOG_FILTER_AUDIO = 1;

	// Set in onCreate and returned by getInstance; it is null before the first onCreate.
	public static Av_Download singleton;
	public FragmentManager fragmentManager;

	public static Av_Download getInstance() {
		return singleton;
	}

	// further instance variable declarations
	private ActionBar actionBar;

	TitlePageIndicator indicator;

	PageIndicator mIndicator;
	private ViewPager pager;

	HomeTabAdapter mAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		singleton = this;
		setContentView(R.layout.screen_home);

		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		getSupportActionBar().setTitle("Download");

		mAdapter = new HomeTabAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.activity_home_pager);
		pager.setAdapter(mAdapter);

		indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator = indicator;
		indicator.setViewPager(pager);

		// Converts dp to pixels for the footer sizes below, for example density 2.0 gives a 4px
		// line and a 6px indicator.
		float density = getResources().getDisplayMetrics().density;

		indicator.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_zebra));

		indicator.setFooterColor(Color.parseColor("#4d9a87"));
		indicator.setFooterLineHeight(2 * density); // 2dp
		indicator.setFooterIndicatorHeight(3 * density); // 3dp
		indicator
				.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		// ARGB with alpha AB, about 67 percent of the selected color, so unselected titles are a
		// faded version of the selected one.
		indicator.setTextColor(Color.parseColor("#AB002f2f"));
		indicator.setSelectedColor(Color.parseColor("#002f2f"));

		indicator.setSelectedBold(true);
		indicator.setHorizontalFadingEdgeEnabled(true);
		indicator.setFadingEdgeLength(40);

		// Raw pixel values, not scaled by density.
		indicator.setPadding(20, 10, 20, 0);

		// With only two pages, both fragments stay created while the user swipes between them.
		pager.setOffscreenPageLimit(2);

		ViewPager.SimpleOnPageChangeListener viewPagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				indicator.setCurrentItem(pos);
			}
		};

		indicator.setCurrentItem(0);
		pager.setCurrentItem(0);

		// Set on the indicator, which keeps the pager's one listener and passes page changes on;
		// it moves the indicator to follow swipes.
		indicator.setOnPageChangeListener(viewPagerChangeListener);
		// Keeps the display awake while this screen is showing.
		pager.setKeepScreenOn(true);
	}

	class HomeTabAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		final String CONTENT[] = { "Downloading", "Failed" };

		private int mCount = CONTENT.length;

		public HomeTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 produce a fragment; any other position returns null. getCount
			// is 2, so the pager asks only for those two.
			SherlockFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new Fragment_Downloading();
				break;
			case 1:
				fragment = new Fragment_FailedDownload();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any non-negative position.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getIconResId(int index) {
			// 0 means no icon, so the indicator shows only text titles.
			return 0;
		}

	}

}
