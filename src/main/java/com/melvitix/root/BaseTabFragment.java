/*
 * Base class for the root screen's tab fragments. It requires the hosting activity to implement
 * onTabFragmentListener and keeps the host as callback, so subclasses can report actions such as
 * quitting back up. It also handles the shared header's search and message buttons. Search opens
 * the search screen; message opens messages when the user is logged in, and otherwise opens login
 * tagged with the message source.
 */
package com.melvitix.root;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorrolia.xts.R;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LoginActivity;
import com.melvitix.msg.MessageActivity;
import com.melvitix.search.SearchActivity;

public class BaseTabFragment extends Fragment implements View.OnClickListener
{
	public interface onTabFragmentListener
	{
		public void onTabFragmentAction(int actionType);
	}
	public static final int ACTION_QUIT = 101;
	/**
	 * Set in onAttach to the host activity.
	 */
	protected onTabFragmentListener callback;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
			this.callback = (onTabFragmentListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the host's name, so a host missing the interface fails at attach time
			// rather than at the first action.
			throw new ClassCastException(activity.toString()+
				" must implement onTabFragmentListener");
		}
	}	
	
	public void initListener()
	{
		// Looks the buttons up in the activity's view tree, not the fragment's, so they must live
		// in the host layout. Subclasses call this from their own initListener.
		getActivity().findViewById(R.id.nav_search).setOnClickListener(this);
		getActivity().findViewById(R.id.nav_message).setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View v)
	{
		Intent nextIntent;
		switch(v.getId())
		{
		case R.id.nav_search:
			nextIntent = new Intent(getActivity(),SearchActivity.class);
			getActivity().startActivity(nextIntent);
			break;
		case R.id.nav_message:
			if (CommonDataManager.getInstance().isLogined()==true)
			{
				nextIntent = new Intent(getActivity(),MessageActivity.class);
				getActivity().startActivity(nextIntent);
			}
			else
			{
				nextIntent = new Intent(getActivity(),LoginActivity.class);
				// Marks the login request as coming from the message button.
				nextIntent.putExtra(LoginActivity.LOGINSOURCE_KEY, LoginActivity.LOGINSOURCE_MESSAGE);
				getActivity().startActivity(nextIntent);
			}
			break;
		}		
	}
}
