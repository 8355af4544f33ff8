/*
 * Login form that checks both fields, sends the login request and handles its own result. On
 * success the returned user goes into CommonDataManager, and the username and password are written
 * to the cache files that LaunchActivity reads at start-up. The screen then closes if the caller
 * named a known source. Recovery and registration screens open on top of this one, and onResume
 * closes the form as soon as a user is set.
 */
package com.melvitix.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrolia.xts.R;
import com.data.model.ModelUser;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.melvitix.data.CommonDataManager;

import java.io.FileOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, DataRequest.onDataRequestCallBack {
	/**
	 * Callers put one of the three source values under this key. onRequestSucceed finishes only
	 * for those three, so a missing or other value leaves the form open after login.
	 */
	public static String LOGINSOURCE_KEY = "loginsource";
	public static String LOGINSOURCE_MY = "my";
	public static String LOGINSOURCE_LESSONDETAIL = "lessonDetail";
	public static String LOGINSOURCE_MESSAGE = "message";
	
	private EditText username;
	private EditText password;
	private String loginSource;
	
	 private static final String PREFS_NAME = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginSource = getIntent().getStringExtra(LOGINSOURCE_KEY);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		findViewById(R.id.loginButton).setOnClickListener(this);
		findViewById(R.id.recoveryButton).setOnClickListener(this);
		findViewById(R.id.registButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.loginButton:
			onLoginClicked();
			break;
		case R.id.recoveryButton:
			onForgetClicked();
			break;
		case R.id.registButton:
			onRegistClicked();
			break;
		}
	}
	
	public void onLoginClicked(){
		String username = this.username.getText().toString();
		String psd = password.getText().toString();
		
		if (username.length() > 0 && psd.length() > 0){
			HttpPost post = DataService.login(username, psd);
			new DataRequest().startLoadRequest(this, false, post);
		} else {
			// The username is checked first, so with both fields empty only the username toast
			// appears.
			if (username.length() == 0){
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if  (psd.length() == 0){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void saveUserDate(){
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The form closes whenever a user is already set as it comes to the front, not only after
		// its own request succeeds.
		if (CommonDataManager.getInstance().isLogined()){
			finish();
		}
	}
	
	private void loadUserDate() {
		SharedPreferences mySPref=getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		if (mySPref.getBoolean("isSave",false)){
			Toast.makeText(this, "自动登录", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, "不是自动登录", Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void onRegistClicked(){
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
	}

	public void onForgetClicked(){
		Intent intent = new Intent(this, RecoveryActivity.class);
		startActivity(intent);
	}
	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		ModelUser user = new ModelUser(obj);
		CommonDataManager.getInstance().setCurUser(user);
		String username = this.username.getText().toString();
		String psd = password.getText().toString();
		// Save the credentials that the server accepted for auto-login on the next launch
		try{
			String f1 = getCacheDir().getPath() + "/" + "aaa";
			// FileOutputStream truncates the file, so each success replaces the previous
			// credentials. getBytes uses the platform default charset, which matches the
			// default-charset reader in LaunchActivity.
			FileOutputStream st = new FileOutputStream(f1);
			st.write(username.getBytes());
			st.flush();
			st.close();
			
			String f2 = getCacheDir().getPath() + "/" + "bbb";
			FileOutputStream st1 = new FileOutputStream(f2);
			st1.write(psd.getBytes());
			st1.flush();
			st1.close();
			
		}
		catch (Exception e){
			e.printStackTrace();
		}
		if (LOGINSOURCE_MY.equals(loginSource)){
			finish();
		} else if (LOGINSOURCE_LESSONDETAIL.equals(loginSource)){
			finish();
		} else if (LOGINSOURCE_MESSAGE.equals(loginSource)){
			finish();
		}
	}

	@Override
	public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
		// The message is shown only when the HTTP status was 200; any other failure shows nothing.
		if (httpCode == 200){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
