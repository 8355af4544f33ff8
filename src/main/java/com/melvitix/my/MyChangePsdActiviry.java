/*
 * Password change screen: submit checks the three fields in order, then posts the change for the
 * current account's email with this activity as the callback. On success it empties the shared
 * cookie list and sends a login with the new password, so a new session is started. It then closes
 * the screen without waiting for that login's reply. On failure it shows the response code and
 * text.
 */
package com.melvitix.my;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.melvitix.common.CommonFunc;
import com.melvitix.data.CommonDataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class MyChangePsdActiviry extends MyBaseActivity implements
		DataRequest.onDataRequestCallBack {

	// 初始化控件
	private TextView psdold;
	private TextView psdnew;
	private TextView psdagain;

	@Override
	public void initView() {
		super.initView();
		// 设置标题
		titleView.setText("修改密码");
		// The message shortcut is hidden on this screen.
		this.findViewById(R.id.nav_message).setVisibility(View.GONE);
		this.psdold = (TextView)this.findViewById(R.id.psdold);
		this.psdnew = (TextView) this.findViewById(R.id.psdnew);
		this.psdagain = (TextView) this.findViewById(R.id.psdagain);
	}

	@Override
	public void initListener() {
		super.initListener();
		this.findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before super.onCreate, because the base onCreate calls
		// initView, which looks up views in this layout.
		this.setContentView(R.layout.activity_my_changepsd);
		super.onCreate(savedInstanceState);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit:
			// 对信息进行判断后将其信息传入后台服务器
			Log.d("changepsd","submit clicked");
			// The request is keyed by the current email, so a login is required before any field
			// is read.
			if (!CommonDataManager.getInstance().isLogined()) {
				CommonFunc.showToast(this, "用户未登录");
				return;
			} else {
				
				// Hides the soft keyboard before the checks show their toasts.
				InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				
				String passwordOld = psdold.getText().toString();
				String passwordNew = psdnew.getText().toString();
				String passwordAg = psdagain.getText().toString();
				// Checks stop at the first failure: an empty old password, then an empty new
				// password, then a confirmation that differs from the new one. For example, a new
				// "abc" with a confirmation of "abd" shows the mismatch toast and sends nothing.
				if (passwordOld.length() == 0) {
					CommonFunc.showToast(this, "旧密码格式不正确");
					return;
				} else if (passwordNew.length() == 0) {
					CommonFunc.showToast(this, "新密码格式不正确");
					return;
				} else if (!passwordNew.equals(passwordAg)) {
					CommonFunc.showToast(this, "两次密码不一致");
					return;
				} else {
					//请求数据
					HttpPost post = DataService.myChangePassword(CommonDataManager.getInstance().getCurEmail(), passwordOld, passwordNew);
					new DataRequest().startLoadRequest(this, true, post);
					
				}
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		
		try {
			// Setting an empty cookie list drops the old session before logging in again with the
			// new password. The login result goes to callbacks that do nothing.
			List<Cookie> emptyList=new ArrayList<Cookie>();

			DataRequest.setSharedCookie(emptyList);
			
			String email = CommonDataManager.getInstance().getCurEmail();
			HttpPost post = DataService.login(email,
					psdnew.getText().toString());
			new DataRequest().startLoadRequest(
					new DataRequest.onDataRequestCallBack() {

						@Override
						public void onRequestSucceed(boolean isRefresh,
								JSONObject obj) {
							
						}

						@Override
						public void onRequestFailed(boolean isRefresh,
								int requestCode, int responseCode,
								String responseText) {
						}

					}, true, post);
			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		// This runs after the re-login request is started, even if setting it up threw.
		this.finish();

	}

	@Override
	public void onRequestFailed(boolean isRefresh, int requestCode,
			int responseCode, String responseText) {
		CommonFunc.showToast(this, responseCode + " + : +" + responseText);
	}

}
