/*
 * Favourites screen with two pages, articles and lessons, shown in a ViewPager. The pager's
 * adapter reuses the listView held by a MyLikedArticle and a MyLikedLesson, both built once in
 * initView. Tapping a tab label jumps to its page without animation. Scrolling slides an indicator
 * under the tabs, and selecting a page recolours its label.
 */
package com.melvitix.my;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.torrelor.ui.RefreshListView;

/**
 * 我的收藏
 * 
 */
public class MyLikedActivity extends MyBaseActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	/**
	 * The left padding of the tab row, used as the margin on both sides when the screen width is
	 * split between the two tabs.
	 */
	private float indicatorLeftMargin;
	private View indicatorView;
	private MyLikedArticle myArticle;
	private MyLikedLesson myLesson;

	@Override
	public void initView() {
		super.initView();
		titleView.setText("我的收藏");
		indicatorView = this.findViewById(R.id.tabcurser);
		indicatorLeftMargin = this.findViewById(R.id.tabmenu).getPaddingLeft();
		viewPager = (ViewPager) this.findViewById(R.id.vPager);
		viewPager.setOnPageChangeListener(this);

		myArticle = new MyLikedArticle(this);
		myLesson = new MyLikedLesson(this);

		PagerAdapter ad = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Position 0 maps to the article list and position 1 to the lesson list, both when
				// adding and when removing pages.
				container.removeView(position == 0 ? myArticle.listView
						: myLesson.listView);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				RefreshListView listView = position == 0 ? myArticle.listView
						: myLesson.listView;
				// The list view is added to the pager and also returned as the page key, which
				// isViewFromObject compares by identity.
				viewPager.addView(listView, 0);
				return listView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return 2;
			}

		};

		viewPager.setAdapter(ad);
	}

	@Override
	public void initListener() {
		super.initListener();
		findViewById(R.id.article).setOnClickListener(this);
		findViewById(R.id.lesson).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.article:
			viewPager.setCurrentItem(0, false);
			break;

		case R.id.lesson:
			viewPager.setCurrentItem(1, false);
			break;

		}
	}

	/**
	 * Sets the previous label back to black and colours the label for index 0 or 1 red.
	 * lastTextView stays null until the first page selection.
	 */
	public void updateTextColor(int index) {
		if (lastTextView != null) {
			lastTextView.setTextColor(this.getResources().getColor(
					R.color.black));
		}
		switch (index) {
		case 0:
			lastTextView = (TextView) this.findViewById(R.id.article);
			break;
		case 1:
			lastTextView = (TextView) this.findViewById(R.id.lesson);
		}
		lastTextView.setTextColor(this.getResources()
				.getColor(R.color.nav_red));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_my_like);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is split into two equal tab slots after the padding on both sides is removed.
		// With a 1080 px screen and 30 px padding, each slot is 510 px, and a 100 px indicator is
		// centred by a 205 px offset. Halfway to page 1 (position 0, offset 0.5), the leftMargin
		// is 30 + 255 + 205 = 490.
		float titleWidth = (dm.widthPixels - indicatorLeftMargin * 2F) / 2F;
		float offset = (titleWidth - indicatorView.getWidth()) / 2F;

		RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) (indicatorView
				.getLayoutParams());
		ly.leftMargin = (int) (indicatorLeftMargin + (position + positionOffset)
				* titleWidth + offset);
		indicatorView.setLayoutParams(ly);
	}

	@Override
	public void onPageSelected(int position) {
		this.updateTextColor(position);
	}
}
