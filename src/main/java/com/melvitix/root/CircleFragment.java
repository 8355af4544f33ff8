/*
 * Tab fragment that inflates a fixed circle layout and, once the hosting activity has been
 * created, calls initListener from its base class.
 */
package com.melvitix.root;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrolia.xts.R;

public class CircleFragment extends BaseTabFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return View.inflate(getActivity(), R.layout.fragment_circle, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after super.onActivityCreated, by which point the view inflated in onCreateView
		// already exists.
		this.initListener();
	}
}
