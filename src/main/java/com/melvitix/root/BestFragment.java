/*
 * Shows a four-page swipeable section with a row of tab labels and a sliding indicator under them.
 * onActivityCreated registers clicks on six labels and the header buttons, then builds the pager
 * over four child fragments. The position of each fragment in fragList is the index that
 * updateTextColor, onClick and the page callbacks use. A label click jumps the pager, the
 * page-selected callback recolours the labels, and the scroll callback moves the indicator across
 * four equal slots.
 */
package com.melvitix.root;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.melvitix.best.BestBook;
import com.melvitix.best.BestNewborn;
import com.melvitix.best.BestQA;
import com.melvitix.best.BestShare;

import java.util.ArrayList;
import java.util.List;

public class BestFragment extends BaseTabFragment implements ViewPager.OnPageChangeListener
{
	/**
	 * The label currently drawn in the highlight colour. It is null before the first
	 * updateTextColor call and is reset to black whenever another label takes over.
	 */
	private TextView lastTextView;
	private View indicatorView;
	/**
	 * Left padding of the tab row, used as the inset on both sides of the width that
	 * onPageScrolled splits into slots.
	 */
	private int indicatorLeftMargin;
	private ViewPager viewPage;
	private List<Fragment> fragList;
	
	public BestFragment()
	{

	}
	
	/**
	 * Depends on getView, so it is called from onActivityCreated. The base call adds the header
	 * buttons, and every registered view reports to onClick below.
	 */
	public void initListener()
	{
		super.initListener();
		getView().findViewById(R.id.best_new).setOnClickListener(this);
		getView().findViewById(R.id.best_share).setOnClickListener(this);
		getView().findViewById(R.id.best_qa).setOnClickListener(this);
		getView().findViewById(R.id.best_book).setOnClickListener(this);
		getView().findViewById(R.id.best_film).setOnClickListener(this);
		getView().findViewById(R.id.best_video).setOnClickListener(this);
	}
	
	public void initView()
	{
		this.indicatorView = getView().findViewById(R.id.tabcurser);
		this.indicatorLeftMargin = getView().findViewById(R.id.tabmenu).getPaddingLeft();
		viewPage = (ViewPager) getView().findViewById(R.id.vPager);
		viewPage.setOnPageChangeListener(this);
		
		// Insertion order fixes page indices 0 to 3, which line up with the first four cases of
		// updateTextColor and onClick.
		this.fragList = new ArrayList<Fragment>();
		this.fragList.add(new BestNewborn());
		this.fragList.add(new BestShare());
		this.fragList.add(new BestQA());
		this.fragList.add(new BestBook());
		// getItem hands back the instances already built in fragList instead of creating new
		// fragments.
		final FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getFragmentManager()) {			
			@Override
			public int getCount() {
				return fragList.size();
			}
			
			@Override
			public Fragment getItem(int idx) {
				return fragList.get(idx);
			}
		};
		// support-v4's pager runs the page transactions at once: not from inside the tab's own transaction
		viewPage.post(new Runnable() {
			public void run() {
				viewPage.setAdapter(pagerAdapter);
			}
		});
		// Colours the first label at once instead of waiting for the adapter posted above to
		// attach.
		updateTabIndex(0);
	}
	
	/**
	 * Paints the previous label black, then looks up the label for idx and paints it red, keeping
	 * lastTextView pointed at the highlighted one.
	 */
	public void updateTextColor(int idx)
	{
		if (this.lastTextView != null)
		{
			this.lastTextView.setTextColor(getResources().getColor(R.color.black));
		}
		switch (idx)
		{
		case 0:
			this.lastTextView = ((TextView) getView().findViewById(R.id.best_new));
			break;
		case 1:
			this.lastTextView = ((TextView) getView().findViewById(R.id.best_share));
			break;
		case 2:
			this.lastTextView = ((TextView) getView().findViewById(R.id.best_qa));
			break;
		case 3:
			this.lastTextView = ((TextView) getView().findViewById(R.id.best_book));
			break;
		case 4:
			this.lastTextView = ((TextView) getView().findViewById(R.id.best_film));
			break;
		case 5:
			this.lastTextView = ((TextView) getView().findViewById(R.id.best_video));
			break;
		}
		
		this.lastTextView.setTextColor(getResources().getColor(R.color.nav_red));
	}
	
	public void updateTabIndex(int idx)
	{
		this.updateTextColor(idx);
	}
	
	/**
	 * The base switch runs first for the header buttons; tab label ids fall through it and are
	 * mapped to page indices here.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.best_new:
			// Jumps without a scroll animation; the resulting onPageSelected call updates the
			// label colours.
			this.viewPage.setCurrentItem(0, false);
			break;
		case R.id.best_share:
			this.viewPage.setCurrentItem(1, false);
			break;
		case R.id.best_qa:
			this.viewPage.setCurrentItem(2, false);
			break;
		case R.id.best_book:
			this.viewPage.setCurrentItem(3, false);
			break;
		case R.id.best_film:
			this.viewPage.setCurrentItem(4, false);
			break;
		case R.id.best_video:
			this.viewPage.setCurrentItem(5, false);
			break;
		}
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		
		return View.inflate(getActivity(),R.layout.fragment_best, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		// initListener runs before initView, and both rely on getView, which becomes available
		// after onCreateView.
		super.onActivityCreated(savedInstanceState);
		this.initListener();
		this.initView();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		// The inset width is divided into four tab slots, the indicator is centred in one, and it
		// is then moved by position plus scroll fraction. For example, a width of 1080 with
		// padding 20 gives slots of (1080 − 40) / 4 = 260, and an indicator 100 wide gets an
		// offset of 80. At page 2 scrolled a quarter (arg1 0.25), the margin is 20 + 2.25 × 260 +
		// 80 = 685.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float titleWidth = (dm.widthPixels - this.indicatorLeftMargin * 2) / 4;
		float offset = (titleWidth - this.indicatorView.getWidth()) / 2;
		RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) this.indicatorView.getLayoutParams();
		ly.leftMargin = (int) (this.indicatorLeftMargin + (arg0 + arg1) * titleWidth + offset);
		this.indicatorView.setLayoutParams(ly);
	}

	@Override
	public void onPageSelected(int arg0)
	{
		// Reached both from swipes and from label clicks, so the label colour always follows the
		// page.
		this.updateTabIndex(arg0);
	}		
}
