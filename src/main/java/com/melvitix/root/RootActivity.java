/*
 * Hosts the main screen: a bottom toolbar of four buttons that swaps the content area between the
 * best, activity, circle and my tab fragments. Tab indices are 0 for best, 1 for activity, 2 for
 * circle and 3 for my. updateSelectedIndex is the single path that changes tab: it swaps the
 * toolbar icons and replaces the fragment. The my tab opens only when a current user is set,
 * otherwise the login screen starts; a quit action from a tab fragment returns to tab 0.
 */
package com.melvitix.root;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorrolia.xts.R;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LoginActivity;

public class RootActivity extends FragmentActivity implements View.OnClickListener, BaseTabFragment.onTabFragmentListener
{
	/**
	 * -1 means no tab has been chosen yet, so the first updateSelectedIndex call always goes
	 * through.
	 */
	private int selectedIndex = -1;

	private void initListeners()
	{
		findViewById(R.id.toolbar_circle).setOnClickListener(this);
		findViewById(R.id.toolbar_best).setOnClickListener(this);
		findViewById(R.id.toolbar_activity).setOnClickListener(this);
		findViewById(R.id.toolbar_my).setOnClickListener(this);
	}

	private void updateToolbarImage(int idx, boolean selected)
	{
		// Zero means no match, so an idx outside 0 to 3, such as the initial -1, leaves every icon
		// unchanged.
		int viewID = 0;
		int toolbarImage = 0;
		
		switch(idx)
		{
		case 0:
			viewID = R.id.toolbar_best;
			if (selected)
			{
				toolbarImage = R.drawable.toolbar_best_h;
			}
			else
			{
				toolbarImage = R.drawable.toolbar_best;
			}
			
			break;
		case 1:
			viewID = R.id.toolbar_activity;
			if (selected)
			{
				toolbarImage = R.drawable.toolbar_activity_h;
			}
			else
			{
				toolbarImage = R.drawable.toolbar_activity;
			}
			break;
		case 2:
			viewID = R.id.toolbar_circle;
			if (selected)
			{
				toolbarImage = R.drawable.toolbar_circle_h;
			}
			else
			{
				toolbarImage = R.drawable.toolbar_circle;
			}
			break;
			
		case 3:
			viewID = R.id.toolbar_my;
			if (selected)
			{
				toolbarImage = R.drawable.toolbar_my_h;
			}
			else
			{
				toolbarImage = R.drawable.toolbar_my;
			}
			break;
		}
		if (viewID != 0 && toolbarImage != 0)
		{
			ImageView v = (ImageView) findViewById(viewID);
			v.setImageResource(toolbarImage);
		}
	}

	private void updateContentInfo(int idx)
	{
		Fragment frag = null;
		switch(idx)
		{
		case 0:
			frag = new BestFragment();
			break;
		case 1:
			frag = new ActivityFragment();
			break;
		case 2:
			frag = new CircleFragment();
			break;
		case 3:
			frag = new MyFragment();
			break;
		}
		if(frag != null)
		{
			// Each switch creates a new fragment instance, so a tab's screen is rebuilt from
			// scratch whenever it is selected again.
			getSupportFragmentManager().beginTransaction().replace(R.id.rootContainer, frag).commit();
		}

	}

	private void updateSelectedIndex(int idx)
	{
		// Reselecting the current tab, or passing an index outside 0 to 3, does nothing, so a
		// repeat click does not recreate the fragment.
		if(this.selectedIndex != idx && idx >= 0 && idx <= 3)
		{
			updateToolbarImage(this.selectedIndex,false);
			updateToolbarImage(idx,true);
			updateContentInfo(idx);
			this.selectedIndex = idx;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);

		this.initListeners();
		// Starts on tab 0; because selectedIndex is still -1, the old-icon reset inside
		// updateToolbarImage changes nothing.
		this.updateSelectedIndex(0);
	}

	@Override
	public void onClick(View v)
	{
		Intent nextIntent;
		switch (v.getId()) {
		case R.id.toolbar_best:
			this.updateSelectedIndex(0);
			break;
		case R.id.toolbar_activity:
			this.updateSelectedIndex(1);
			break;
		case R.id.toolbar_circle:
			this.updateSelectedIndex(2);
			break;
		case R.id.toolbar_my:
			// Opens the tab only when a current user is set; otherwise it starts login tagged with
			// the my source.
			if (CommonDataManager.getInstance().getCurUser()!=null)
			{
				this.updateSelectedIndex(3);
			}
			else
			{
				nextIntent = new Intent(this,LoginActivity.class);
				nextIntent.putExtra(LoginActivity.LOGINSOURCE_KEY, LoginActivity.LOGINSOURCE_MY);
				startActivity(nextIntent);
			}
			break;
		}
	}

	@Override
	public void onTabFragmentAction(int actionType)
	{
		Log.d("onTabFragmentAction","actionType:" + actionType);
		switch(actionType)
		{
		case BaseTabFragment.ACTION_QUIT:
			// Goes back to the first tab, which also replaces the my fragment that sent the quit.
			this.updateSelectedIndex(0);
			break;
		}		
	}
}
