/*
 * Shows the current user's profile tab: name, score, balance and photo. It also has buttons that
 * open the liked, order, coupon, live, password and edit screens, plus a logout confirmation. On
 * start it fills the views from the cached current user in CommonDataManager, then requests fresh
 * user details; a successful reply replaces the cached user and redraws. onResume redraws from the
 * cache again, so changes saved on other screens show up on return. Confirming logout clears the
 * session and tells the host activity to leave this tab.
 */
package com.melvitix.root;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.model.ModelUser;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.data.CommonDataManager;
import com.melvitix.my.MyChangePsdActiviry;
import com.melvitix.my.MyCouponActivity;
import com.melvitix.my.MyEditActivity;
import com.melvitix.my.MyLikedActivity;
import com.melvitix.my.MyLiveActivity;
import com.melvitix.my.MyOrderActivity;

import java.io.FileOutputStream;
import java.text.DecimalFormat;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class MyFragment extends BaseTabFragment implements View.OnClickListener, DataRequest.onDataRequestCallBack, DialogInterface.OnClickListener
{
	private ImageView photoview;
	private TextView username;
	private TextView score;
	private TextView money;
	
	public void initView()
	{
		this.photoview = (ImageView) getView().findViewById(R.id.photo);
		this.username = (TextView) getView().findViewById(R.id.username);
		this.score = (TextView) getView().findViewById(R.id.score);
		this.money = (TextView) getView().findViewById(R.id.money);
	}
	
	public void updateData()
	{
		// Assumes a current user is set; the root activity opens this tab only when one is.
		ModelUser user = CommonDataManager.getInstance().getCurUser();
		// Always two decimals and no grouping, so 5 shows as 5.00 and 1234.5 as 1234.50.
		DecimalFormat df = new DecimalFormat("###0.00");
		
		this.username.setText(user.name);
		this.score.setText(""+user.score);
		this.money.setText(df.format(user.money));
		// Loads user.image into the photo view, passing the app's cache directory path to a fresh
		// loader on each call.
		new AsynchronizedImageLoader(this.getActivity().getCacheDir().getPath()).getForceImageByURL(user.image,true,this.photoview);		
	}
	
	public void initListener()
	{
		super.initListener();
		getView().findViewById(R.id.liked).setOnClickListener(this);
		getView().findViewById(R.id.order).setOnClickListener(this);
		getView().findViewById(R.id.coupon).setOnClickListener(this);
		getView().findViewById(R.id.live).setOnClickListener(this);
		getView().findViewById(R.id.changepsd).setOnClickListener(this);
		getView().findViewById(R.id.editprofile).setOnClickListener(this);
		getView().findViewById(R.id.logout).setOnClickListener(this);		
	}

	public void onClick(View v)
	{
		// The base class handles the header search and message buttons before the profile buttons
		// are checked.
		super.onClick(v);
		Intent nextIntent;
		AlertDialog ad;

		switch (v.getId())
        {
		case R.id.liked:
			nextIntent = new Intent(getActivity(),MyLikedActivity.class);
            this.startActivity(nextIntent);
			break;
		case R.id.order:
			nextIntent = new Intent(getActivity(),MyOrderActivity.class);
            this.startActivity(nextIntent);
			break;
		case R.id.coupon:
			nextIntent = new Intent(getActivity(),MyCouponActivity.class);
            this.startActivity(nextIntent);
			break;
		case R.id.live:
			nextIntent = new Intent(getActivity(),MyLiveActivity.class);
            this.startActivity(nextIntent);
			break;
		case R.id.changepsd:
			nextIntent = new Intent(getActivity(),MyChangePsdActiviry.class);
            this.startActivity(nextIntent);
			break;
		case R.id.editprofile:
			nextIntent = new Intent(getActivity(),MyEditActivity.class);
            this.startActivity(nextIntent);
			break;
		case R.id.logout:
			// Both buttons report to onClick(DialogInterface, int) below, where only the positive
			// one acts.
			ad = new AlertDialog.Builder(this.getActivity()).setMessage("确定退出？").setPositiveButton("确定", this).setNegativeButton("取消", this).create();
			ad.show();
			break;
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return View.inflate(getActivity(),R.layout.fragment_my, null);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initView must come first, because updateData writes into the view fields it fills.
		this.initView();
		this.initListener();
		this.updateData();
		
		// Asks for the current user's details by id; the reply arrives in onRequestSucceed or
		// onRequestFailed.
		HttpPost post = DataService.userDetail(CommonDataManager.getInstance().getCurUser().modelID);
		new DataRequest().startLoadRequest(this,true,post);
	}
	

	@Override
	public void onRequestSucceed(boolean isLoadMore, JSONObject obj)
	{
		// Builds the user from the reply and makes it the shared current user, so other screens
		// read the fresh copy as well.
		ModelUser user = new ModelUser(obj);
		CommonDataManager.getInstance().setCurUser(user);
		this.updateData();
		
	}

	/**
	 * Failures are ignored, so the views keep showing the cached user.
	 */
	@Override
	public void onRequestFailed(boolean isLoadMore, int type, int subtype, String msg)
	{

	}

	@Override
	public void onClick(DialogInterface di, int which)
	{
		Log.d("click",di.toString());
		Log.d("click",""+which);
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			// The session is cleared before the host is told. The host then switches to the first
			// tab, which replaces this fragment.
			CommonDataManager.getInstance().logout();
			this.callback.onTabFragmentAction(BaseTabFragment.ACTION_QUIT);
			try
			{
				// Writes the text 111 into two files, aaa and bbb, in the app's cache directory.
				// Any I/O error is only printed and does not undo the logout.
				String f1 = this.getActivity().getCacheDir().getPath()+"/aaa";
				FileOutputStream st = new FileOutputStream(f1);
				st.write("111".getBytes());
				st.flush();
				st.close();

				String f2 = this.getActivity().getCacheDir().getPath()+"/bbb";
				FileOutputStream st1 = new FileOutputStream(f2);
				st1.write("111".getBytes());
				st1.flush();
				st1.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Also runs right after onActivityCreated on first show, so the first display is drawn
		// twice from the cache.
		this.updateData();
	}
}
