/*
 * Password-recovery form that needs both an email and a username, then asks the server to send a
 * reset mail to that email. The activity handles its own request result. Success shows a
 * confirmation toast and closes the screen. Failure shows the server's message and leaves the form
 * open for another try.
 */
package com.melvitix.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorrolia.xts.R;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.melvitix.common.CommonFunc;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class RecoveryActivity extends Activity implements View.OnClickListener, DataRequest.onDataRequestCallBack {
	private EditText emailBox, usernameBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery);
		emailBox = (EditText)findViewById(R.id.email);
		usernameBox = (EditText)findViewById(R.id.username);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit:
			String emailStr = emailBox.getText().toString();
			String nameStr = usernameBox.getText().toString();
			// The email is checked before the username, and only the email is sent; the username
			// just has to be non-empty.
			if (emailStr.length() == 0){
				CommonFunc.showToast(this, "邮箱不能为空");
			} else if (nameStr.length() == 0){
				CommonFunc.showToast(this, "用户名不能为空");
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);
				HttpPost post = DataService.forgetPassword(emailStr);
				new DataRequest().startLoadRequest(this, true, post);
			}
			break;
		case R.id.black_button:
			finish();
			break;
		}
		
	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		CommonFunc.showToast(this, "邮件已发送到邮箱");
		finish();
	}

	@Override
	public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
		// The screen stays open with both entries kept.
		CommonFunc.showToast(this, msg);
	}
}
