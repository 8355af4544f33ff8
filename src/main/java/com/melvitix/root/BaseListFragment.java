/*
 * Base fragment whose whole view is a pull-to-refresh list created in code, with the fragment
 * registered as the list's refresh listener. Refresh, load-more and has-more queries from the list
 * are all forwarded to the adapter field. A subclass therefore has to assign adapter before the
 * list can fire any of those callbacks.
 */
package com.melvitix.root;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.data.adapter.RefreshAdapter;
import com.torrelor.ui.RefreshListView;

public class BaseListFragment extends Fragment implements RefreshListView.RefreshListener
{
	protected RefreshListView listView;
	protected RefreshAdapter adapter;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Built in code, so the inflater and container go unused; the list is also kept in
		// listView for subclasses.
		RefreshListView list = new RefreshListView(getActivity());
		list.setOnRefreshListener(this);
		this.listView = list;
		return list;
	}

	@Override
	public void triggerRefresh()
	{
		this.adapter.triggerRefresh();
	}

	@Override
	public void triggerLoadmore()
	{
		this.adapter.startLoadMore();
	}

	@Override
	public boolean hasMoreData()
	{
		return this.adapter.hasMore;
	}
}
