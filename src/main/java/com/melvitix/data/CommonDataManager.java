/*
 * Holds the app-wide login session in one lazily created instance: the current user, whose
 * presence alone decides the logged-in state, and an Android context for opening preferences.
 * LaunchActivity and LoginActivity set the user, the message screens read it and close when it is
 * null, and logout clears it together with DataRequest's shared cookie list.
 */
package com.melvitix.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.data.model.ModelUser;
import com.data.service.DataRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class CommonDataManager {
	private static CommonDataManager dataInstance = null;
	private Context ctx;
	private boolean logined = false;
	private ModelUser curUser = null;
	private CommonDataManager(){
	}
	/**
	 * The first null test skips the lock once the instance exists. The second test, inside the
	 * lock, stops two threads that both saw null from creating two instances.
	 */
	public static CommonDataManager getInstance(){
		if (dataInstance == null){
			synchronized (CommonDataManager.class) {
				if (dataInstance == null){
					dataInstance = new CommonDataManager();
				}
			}
		}
		return dataInstance;
	}
	
	public void updateContext(Context c){
		ctx = c;
	}
	
	/**
	 * Only curUser is checked, so both setCurUser(null) and logout make this false.
	 */
	public boolean isLogined(){
		return curUser != null;
	}
	
	public String getCurEmail(){
		return curUser == null ? null : curUser.email;
	}
	
	public ModelUser getCurUser(){
		return curUser;
	}

	public void setCurUser(ModelUser curUser) {
		this.curUser = curUser;
	}
	
	public void logout(){
		curUser = null;
		List<Cookie> emptyCookie = new ArrayList<Cookie>();
		DataRequest.setSharedCookie(emptyCookie);
	}
	
	public void saveCookie(){
		List<Cookie> cookieList = DataRequest.getSharedCookie();
		List<String> cookieStringList = new ArrayList<String>();
		for (Cookie cookie:cookieList){
		}
		
		SharedPreferences cpf = ctx.getSharedPreferences("cookie", 0);
		SharedPreferences.Editor editor = cpf.edit();
	}
	
	public void restoreCookie(){
	}
}
