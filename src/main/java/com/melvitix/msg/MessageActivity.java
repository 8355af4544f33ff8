/*
 * Shows the logged-in user's conversation list and opens a conversation when a row is tapped.
 * onCreate sets up the list, sends one myMessage request and installs an inline adapter backed by
 * dataList. The reply is parsed into ModelMessage objects, which replace dataList's contents
 * before the adapter is told to redraw. Tapping a row passes that row's name and user id to
 * MessageDetailActivity. onResume closes the screen whenever no user is set.
 */
package com.melvitix.msg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class MessageActivity extends Activity implements DataRequest.onDataRequestCallBack, View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listview;
	private LayoutInflater mInflater;
	/**
	 * This is the only store behind the adapter. It changes only through clear and addAll in
	 * onRequestSucceed, and each change is followed by notifyDataSetChanged.
	 */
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
		setContentView(R.layout.activity_mymessage);
		findViewById(R.id.navback).setOnClickListener(this);
		((TextView)findViewById(R.id.navtitle)).setText("消息");
		findViewById(R.id.nav_message).setVisibility(View.GONE);
		
		listview = (ListView)findViewById(R.id.list);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setDivider(new ColorDrawable(Color.TRANSPARENT));
		
		HttpPost post = DataService.myMessage(1);
		new DataRequest().startLoadRequest(this, true, post);
		mInflater = LayoutInflater.from(this);
		
		adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					convertView = mInflater.inflate(R.layout.tablecell_message, null);
				}
				ModelMessage item = dataList.get(position);
				
				ImageView photo = (ImageView)convertView.findViewById(R.id.photo);
				TextView name = (TextView)convertView.findViewById(R.id.name);
				TextView time = (TextView)convertView.findViewById(R.id.time);
				TextView content = (TextView)convertView.findViewById(R.id.content);
				
				// A recycled row still holds the previous row's bitmap. Clearing it first stops
				// that photo from showing while this row's image loads.
				photo.setImageBitmap(null);
				
				name.setText(item.toName);
				time.setText(item.time);
				content.setText(item.lastsummary);
				
				new AsynchronizedImageLoader(getCacheDir().getPath()).getImageByURL(item.image, true, photo);
				
				return convertView;
			}
			
			@Override
			public long getItemId(int arg0) {
				// getItemId and getItem return placeholders. onItemClick looks up the row in
				// dataList by position instead.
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
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		// Parsing into a separate list leaves dataList untouched until parsing ends. If the
		// "message" key is missing, the JSONException is logged and the still-empty temp list then
		// clears dataList, so no rows are shown.
		List<ModelMessage> tempList = new ArrayList<ModelMessage>(); 
		try {
			JSONArray rawArray = obj.getJSONArray("message");
			for (int i = 0; i < rawArray.length(); i ++){
				ModelMessage item = new ModelMessage((JSONObject) rawArray.get(i));
				tempList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataList.clear();
		dataList.addAll(tempList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
		// The list already shown stays in place.
		CommonFunc.showToast(this, msg);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.navback:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ModelMessage item = dataList.get(position);
		Intent intent = new Intent(this, MessageDetailActivity.class);
		// The row's toName becomes the detail screen's title, and toUID is the user whose
		// conversation it loads.
		intent.putExtra(MessageDetailActivity.KEY_TITLE, item.toName);
		intent.putExtra(MessageDetailActivity.KEY_USERID, item.toUID);
		startActivity(intent);
	}
}
