/*
 * Registration screen: on submit it checks the form in a fixed order (user name, password,
 * matching confirmation, email), shows a toast for the first failure, and otherwise posts the
 * registration through DataRequest with itself as callback. Success shows a toast and closes the
 * screen; failure shows the server's message and keeps the form open for another try.
 */
package com.melvitix.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrolia.xts.R;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.melvitix.common.CommonFunc;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener, DataRequest.onDataRequestCallBack {
	/**
	 * password2 only confirms password1 and is never sent.
	 */
	private EditText username, password1, password2, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		username = (EditText) findViewById(R.id.username);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		email = (EditText) findViewById(R.id.email);
		findViewById(R.id.navback).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navback:
			finish();
			break;
		case R.id.submit:
			String name = username.getText().toString();
			String psd = password1.getText().toString();
			String emailStr = email.getText().toString();
			// Checks stop at the first failure, so an empty name hides every other error; e.g.
			// name "a" with passwords "x" and "y" reports the mismatch even when the email is
			// blank.
			if (name.length() == 0) {
				CommonFunc.showToast(this, "用户名不能为空");
			} else if (psd.length() == 0) {
				CommonFunc.showToast(this, "密码不能为空");
			} else if (!psd.equals(password2.getText().toString())) {
				CommonFunc.showToast(this, "两次密码不一致");
			} else if (emailStr.length() == 0) {
				CommonFunc.showToast(this, "邮箱不能为空");
			} else {
				HttpPost post = DataService.regist(name, psd, emailStr);
				// The refresh flag is ignored by this activity's callbacks.
				new DataRequest().startLoadRequest(this, true, post);
			}
			break;
		}
	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		CommonFunc.showToast(this, "注册成功");
		finish();
	}

	@Override
	public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
		CommonFunc.showToast(this, msg);
	}
}
