/*
 * Shows a three-page swipeable section with a row of tab labels and a sliding indicator under
 * them. Once the view exists, onActivityCreated wires the click listeners and then builds the
 * pager over three child fragments. Label clicks move the pager, the pager's page-selected
 * callback recolours the labels, and its scroll callback slides the indicator. Page order, label
 * order and the click mapping all use the same 0-to-2 index, so adding or reordering a page means
 * changing all three. The header search and message buttons are handled by the base tab fragment.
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
import com.melvitix.activity.ActivityCategory;
import com.melvitix.activity.ActivityDirector;
import com.melvitix.activity.ActivityHot;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends BaseTabFragment implements ViewPager.OnPageChangeListener
{
	/**
	 * The label currently drawn in the highlight colour. It is null until the first
	 * updateTextColor call, and after that it is reset to black before the next label is chosen.
	 */
	private TextView lastTextView;
	private View indicatorView;
	/**
	 * Left padding of the tab row. onPageScrolled treats it as the inset on both sides when it
	 * divides the screen width among the tabs.
	 */
	private int indicatorLeftMargin;
	private ViewPager viewPage;
	private List<Fragment> fragList;
	
	public ActivityFragment()
	{

	}
	
	/**
	 * Needs getView, so it can only run after onCreateView has returned. The base call registers
	 * the host's search and message buttons, and every click lands in onClick below.
	 */
	public void initListener()
	{
		super.initListener();
		getView().findViewById(R.id.activity_all).setOnClickListener(this);
		getView().findViewById(R.id.activity_cat).setOnClickListener(this);
		getView().findViewById(R.id.activity_dire).setOnClickListener(this);
	}
	
	public void initView()
	{
		this.indicatorView = getView().findViewById(R.id.tabcurser);
		this.indicatorLeftMargin = getView().findViewById(R.id.tabmenu).getPaddingLeft();
		viewPage = (ViewPager) getView().findViewById(R.id.vPager);
		viewPage.setOnPageChangeListener(this);
		
		// List order is page order: index 0 pairs with the first label, 1 with the second and 2
		// with the third, as in updateTextColor and onClick.
		this.fragList = new ArrayList<Fragment>();
		this.fragList.add(new ActivityHot());
		this.fragList.add(new ActivityCategory());
		this.fragList.add(new ActivityDirector());
		// getItem returns the prebuilt instances from fragList instead of creating a new fragment
		// on each call.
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
		// Highlights the first label directly, so the row is coloured before the posted adapter
		// attaches.
		updateTabIndex(0);
	}
	
	public void updateTextColor(int idx)
	{
		if (this.lastTextView != null)
		{
			this.lastTextView.setTextColor(getResources().getColor(R.color.black));
		}
		switch (idx)
		{
		case 0:
			this.lastTextView = ((TextView) getView().findViewById(R.id.activity_all));
			break;
		case 1:
			this.lastTextView = ((TextView) getView().findViewById(R.id.activity_cat));
			break;
		case 2:
			this.lastTextView = ((TextView) getView().findViewById(R.id.activity_dire));
			break;
		}
		this.lastTextView.setTextColor(getResources().getColor(R.color.nav_red));
	}
	
	public void updateTabIndex(int idx)
	{
		this.updateTextColor(idx);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return View.inflate(getActivity(),R.layout.fragment_activity, null);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		// Listeners and the pager are set up here rather than in onCreateView because both look
		// views up through getView, which is only set once onCreateView returns.
		super.onActivityCreated(savedInstanceState);
		this.initListener();
		this.initView();
	}
	
	@Override
	public void onClick(View v)
	{
		// The base class handles the header buttons first; tab label ids pass through its switch
		// untouched.
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.activity_all:
			// Jumps without animation; the pager then reports onPageSelected, which recolours the
			// labels.
			this.viewPage.setCurrentItem(0, false);
			break;
		case R.id.activity_cat:
			this.viewPage.setCurrentItem(1, false);
			break;
		case R.id.activity_dire:
			this.viewPage.setCurrentItem(2, false);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		// The usable width is split into three equal tab slots, the indicator is centred in a
		// slot, and it is then shifted by the page position plus the scroll fraction. For example,
		// a width of 1080 with padding 0 gives slots of 360, and an indicator 120 wide gets an
		// offset of 120. At page 1 scrolled halfway (arg1 0.5), the left margin is 0 + 1.5 × 360 +
		// 120 = 660.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float titleWidth = (dm.widthPixels - this.indicatorLeftMargin * 2) / 3;
		float offset = (titleWidth - this.indicatorView.getWidth()) / 2;
		RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) this.indicatorView.getLayoutParams();
		ly.leftMargin = (int) (this.indicatorLeftMargin + (arg0 + arg1) * titleWidth + offset);
		this.indicatorView.setLayoutParams(ly);
	}

	@Override
	public void onPageSelected(int arg0)
	{
		// Fires for both swipes and label clicks, which keeps the highlighted label in step with
		// the page.
		this.updateTabIndex(arg0);		
	}	
}
