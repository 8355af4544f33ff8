/*
 * Shared base for the screens in this package: onCreate calls initView and then initListener, so
 * subclasses override those two hooks, call super first, and bind their own views and click
 * targets. onClick handles the navigation bar's back and message buttons, and subclasses call
 * super.onClick before handling their own ids.
 */
package com.melvitix.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LoginActivity;
import com.melvitix.msg.MessageActivity;

public class MyBaseActivity extends Activity implements View.OnClickListener {

	protected TextView titleView;

	/**
	 * Holds the label most recently highlighted, so a subclass can reset its colour before
	 * highlighting another one.
	 */
	protected TextView lastTextView;

	public void initView() {
		this.titleView = (TextView) findViewById(R.id.navtitle);
	}

	public void initListener() {
		this.findViewById(R.id.navback).setOnClickListener(this);
		this.findViewById(R.id.nav_message).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
		this.initListener();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navback:
			this.finish();
			break;
		case R.id.nav_message:
			// The message screen needs a login; otherwise LoginActivity opens with a source extra
			// marking the message button as the caller.
			if (CommonDataManager.getInstance().isLogined()) {
				Intent intent = new Intent(MyBaseActivity.this,
						MessageActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MyBaseActivity.this,
						LoginActivity.class);
				intent.putExtra(LoginActivity.LOGINSOURCE_KEY,
						LoginActivity.LOGINSOURCE_MESSAGE);
				startActivity(intent);
			}

			break;
		}

	}

}
