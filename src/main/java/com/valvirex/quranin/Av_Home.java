/*
 * Home screen activity that shows four swipeable pages under a styled title strip and opens three
 * other screens from the options menu. On creation it stores itself in a static field, sets its
 * layout, then connects an adapter, a ViewPager and a TitlePageIndicator so the strip follows the
 * pages. The inner adapter creates a fragment for each page position and supplies the tab titles.
 */
package com.valvirex.quranin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class Av_Home extends SherlockFragmentActivity{

    public static final int DIALOG_FILTER_AUDIO = 1;

    HomeTabAdapter mAdapter;
	private ViewPager pager;
	TitlePageIndicator indicator;
	PageIndicator mIndicator;
    public FragmentManager fragmentManager;
	
	// Static reference to the latest created instance; getInstance returns null until onCreate has
	// run.
	public static Av_Home singleton; // For getting Instance
	
	public static Av_Home getInstance(){
		return singleton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		singleton = this;
		
		setContentView(R.layout.screen_home);
		
		initView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_download:
			startActivity(new Intent(getApplicationContext(), Av_Download.class));
			break;
		case R.id.menu_collections:
			startActivity(new Intent(getApplicationContext(), Av_Collections.class));
			break;
		case R.id.menu_bookmarked:
			startActivity(new Intent(getApplicationContext(), Av_Bookmarked.class));
			break;
		}

		// Every item, handled or not, still passes to the superclass, and its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		mAdapter = new HomeTabAdapter(getSupportFragmentManager());
	    pager = (ViewPager)findViewById(R.id.activity_home_pager);
	    pager.setAdapter(mAdapter);
	    indicator = (TitlePageIndicator)findViewById(R.id.indicator);
	    mIndicator = indicator;
	    indicator.setViewPager(pager);
	    
	    // Converts dp to pixels; for example, at density 2.0 the footer line is 4px and the
	    // underline 6px.
	    final float density = getResources().getDisplayMetrics().density;
	    
	  //Set patterned background
	    indicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pattern));
        indicator.setFooterColor(Color.parseColor("#4d9a87"));
        indicator.setFooterLineHeight(2 * density); //2dp
        indicator.setFooterIndicatorHeight(3 * density); //3dp
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        indicator.setTextColor(Color.parseColor("#AB002f2f"));
        indicator.setSelectedColor(Color.parseColor("#002f2f"));
        indicator.setSelectedBold(true);
        indicator.setHorizontalFadingEdgeEnabled(true);
        indicator.setFadingEdgeLength(40);
        indicator.setPadding(20, 10, 20, 0);
	    
	    // Keeps up to three pages on each side alive, so with four pages every fragment stays
	    // created while swiping.
	    this.pager.setOffscreenPageLimit(3);
	    
	    // Keep the indicator in step with the selected page.
        ViewPager.OnPageChangeListener viewPagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                indicator.setCurrentItem(pos);
            }
        };
        
	    // Both the indicator and the pager are set to position 1, so the screen opens on the
	    // "Taraweehs" tab.
	    indicator.setCurrentItem(1);
	    pager.setCurrentItem(1);
	    // The listener goes to the indicator because setViewPager has already made the indicator
	    // the pager's page listener, and it passes page changes on.
	    indicator.setOnPageChangeListener(viewPagerChangeListener);
	    pager.setKeepScreenOn(true);
	}
	
	class HomeTabAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
		final String[] CONTENT = new String[] {"Recitations", "Taraweehs", "Non Hafsh", "With Translation"}; 
		private int mCount = CONTENT.length;

		public HomeTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SherlockFragment frg = null;
			
			// A position outside 0 to 3 matches no case and returns null.
			switch (position) {
			case 0:{
				frg = new Fm_Recitatation();
			}
			break;
			case 1:{
				frg = new Fm_Tarawehs();
			}
			break;
			case 2:{
				frg = new Fm_NonHafsh();
			}
			break;
			case 3:{
				frg = new Fm_WithTrans();
			}
			break;
			}
			return frg;
		}

		@Override
		public int getCount() {
			return mCount;
		}
		
		//Change title
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; for example, position 5 gives 5 % 4 = 1,
			// "Taraweehs".
			return CONTENT[position % CONTENT.length];
		}
		    
		@Override
		public int getIconResId(int index) {
			// Zero means no icon for any tab.
			return 0;
		}

		public void setCount(int count){
			// Only counts from 1 to 10 are accepted; any other value leaves the count unchanged,
			// and notifyDataSetChanged makes the pager read the new count.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
	}

}
