/*
 * Shows one conversation as chat bubbles and sends new messages to the same user. onCreate reads
 * the title and user id from the intent, requests the conversation and installs an adapter with
 * one layout for the user's own messages and another for received ones. The load reply marks each
 * message as the user's own by comparing its sender with the current user's modelID, and keeps the
 * last message's pmid. Every later send passes that pmid along with the text and user id. A
 * successful send appends a local copy of the message instead of reloading.
 */
package com.melvitix.msg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.model.ModelMessage;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.common.CommonFunc;
import com.melvitix.data.CommonDataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends Activity implements View.OnClickListener, DataRequest.onDataRequestCallBack {
	/**
	 * Extras set by MessageActivity: KEY_TITLE carries the conversation name for the nav bar, and
	 * KEY_USERID carries the other user's id, used both to load and to send.
	 */
	public static String KEY_TITLE = "titleKey";
	public static String KEY_USERID = "userid";
	
	private ListView listview;
	private LayoutInflater mInflater;
	/**
	 * Null until a load returns at least one message; after that it holds the last loaded
	 * message's pmid.
	 */
	private String pmid;
	private EditText textview;
	private TextView titleview;
	private List<ModelMessage> dataList = new ArrayList<ModelMessage>();
	private BaseAdapter adapter;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (CommonDataManager.getInstance().getCurUser() == null){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		findViewById(R.id.navback).setOnClickListener(this);
		findViewById(R.id.btnsend).setOnClickListener(this);
		
		String title = getIntent().getStringExtra(KEY_TITLE);
		String userID = getIntent().getStringExtra(KEY_USERID);
		
		textview = (EditText)findViewById(R.id.message);
		titleview = (TextView)findViewById(R.id.navtitle); 
		titleview.setText(title);
		
		listview = (ListView)findViewById(R.id.list);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setDivider(new ColorDrawable(Color.TRANSPARENT));
		
		HttpPost post = DataService.messageDetail(userID);
		new DataRequest().startLoadRequest(this, true, post);
		mInflater = LayoutInflater.from(this);
		
		adapter = new BaseAdapter() {
			
			@Override
			public int getViewTypeCount() {
				// With two view types, ListView reuses a row only at a position of the same type.
				// getView can therefore pick the layout only when convertView is null, and never
				// has to swap an own bubble for a received one.
				return 2;
			}
			
			// 0 = sent by me, 1 = received
			@Override
			public int getItemViewType(int position) {
				ModelMessage item = dataList.get(position);
				return item.isFromMe ? 0 : 1;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ModelMessage item = dataList.get(position);
				if (convertView == null){
					if (item.isFromMe){
						convertView = mInflater.inflate(R.layout.tablecell_messagedetail2, null);
					} else {
						convertView = mInflater.inflate(R.layout.tablecell_messagedetail, null);
					}
				}

				ImageView photo = (ImageView)convertView.findViewById(R.id.photo);
				TextView content = (TextView)convertView.findViewById(R.id.content);
				
				photo.setImageBitmap(null);
				content.setText(item.message);
				
				new AsynchronizedImageLoader(getCacheDir().getPath()).getImageByURL(item.image, true, photo);
				
				return convertView;
			}
			
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			
			@Override
			public int getCount() {
				return dataList.size();
			}
		};
		listview.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.navback:
			finish();
			break;
		case R.id.btnsend:
			// Declared final so the anonymous send callback can capture it.
			final String message = textview.getText().toString();
			if (message.length() == 0){
				return;
			}			
			String userID = getIntent().getStringExtra(KEY_USERID);
			
			HttpPost post = DataService.messageSend(message, pmid, userID);
			new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack() {
				
				@Override
				public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
					// The sent message is built locally from the text and the current user's id
					// and image rather than reloaded, so it appears as an own bubble at the
					// bottom.
					ModelMessage item = new ModelMessage(null);
					item.fromid = CommonDataManager.getInstance().getCurUser().modelID;
					item.message = message;
					item.image = CommonDataManager.getInstance().getCurUser().image;
					item.isFromMe = true;
					dataList.add(item);
					
					adapter.notifyDataSetChanged();
					// The box is cleared only on success, so after a failure the text stays there
					// to send again.
					textview.setText("");
					listview.setSelection( dataList.size() - 1);
				}
				
				@Override
				public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
					CommonFunc.showToast(MessageDetailActivity.this, msg);
				}
			}, true, post);
			// Runs right after the request starts, whatever the outcome.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textview.getWindowToken(), 0);
			break;
		}
		
	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		String myUserID = CommonDataManager.getInstance().getCurUser().modelID;
		
		List<ModelMessage> tempList = new ArrayList<ModelMessage>(); 
		try {
			JSONArray rawArray = obj.getJSONArray("messages");
			for (int i = 0; i < rawArray.length(); i ++){
				ModelMessage item = new ModelMessage((JSONObject) rawArray.get(i));
				// A message whose fromid is null or differs from the current user's id counts as
				// received.
				item.isFromMe = myUserID.equals(item.fromid);
				tempList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataList.clear();
		dataList.addAll(tempList);
		adapter.notifyDataSetChanged();
		listview.setSelection(dataList.size() - 1);
		// The guard keeps the previous pmid when the reply holds no messages.
		if (!dataList.isEmpty()){
			pmid = dataList.get(dataList.size() - 1).pmid;
		}
	}

	@Override
	public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
		CommonFunc.showToast(this, msg);
	}
}
