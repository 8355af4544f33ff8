/*
 * Splash screen that moves on to RootActivity at once while it tries a silent login. onCreate
 * passes the application context to CommonDataManager. It then reads a saved username and password
 * from the two cache files that LoginActivity writes. If both are non-empty it sends a login
 * request, and a successful reply stores the user in CommonDataManager. A Runnable posted from the
 * constructor does the navigation, and onPause/onResume report the screen to Umeng analytics.
 */
package com.melvitix.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.lorrolia.xts.R;
import com.data.model.ModelUser;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.umeng.analytics.MobclickAgent;
import com.melvitix.data.CommonDataManager;
import com.melvitix.root.RootActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
	/**
	 * The Handler binds to the constructing thread's looper. Even with a zero delay, the Runnable
	 * runs as a later message, after the constructor has returned and the activity has been set
	 * up, which is when startActivity can work.
	 */
	public LaunchActivity(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d("startRun", "run");
				CommonDataManager.getInstance();
				Intent nextIntent = new Intent(LaunchActivity.this, RootActivity.class);
				startActivity(nextIntent);
				// finish takes the splash off the back stack, so Back from RootActivity does not
				// return here.
				finish();
			}

		}, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch);		
		CommonDataManager.getInstance().updateContext(getApplicationContext());
		Log.d("ok", "ok");
		
		// Auto-login with the credentials saved by LoginActivity
		try{
			String f1 = getCacheDir().getPath() + "/" + "aaa";
			FileInputStream fin = new FileInputStream(f1);
			InputStreamReader isr = new InputStreamReader(fin);
			BufferedReader bf = new BufferedReader(isr);
			// Only the first line of each file is used. A missing file throws here and the
			// exception is caught below. An empty file makes readLine return null, so the length
			// check throws and is caught the same way. In both cases no login is sent.
			String username = bf.readLine();
			fin.close();
			
			String f2 = getCacheDir().getPath() + "/" + "bbb";
			FileInputStream fin1 = new FileInputStream(f2);
			InputStreamReader isr1 = new InputStreamReader(fin1);
			BufferedReader bf1 = new BufferedReader(isr1);
			String psd = bf1.readLine();
			fin1.close();
			
			if (username.length() > 0 && psd.length() > 0){
				HttpPost post = DataService.login(username, psd);
				new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack() {
					
					@Override
					public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
						ModelUser user = new ModelUser(obj);
						CommonDataManager.getInstance().setCurUser(user);
						
					}
					
					@Override
					public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode,
							String msg) {
						
					}
			}, false, post);
		}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void onBtnClicked(View view){
		Intent nextIntent = new Intent(this, RootActivity.class);
		startActivity(nextIntent);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.d("umeng", "onPause");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.d("umeng", "onResume");
	}
}
