package com.melvitix.best;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.model.ModelComment;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.data.service.JSONUtil;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.common.CommonFunc;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章的评论列表
 */
public class CommentListActivity extends Activity implements DataRequest.onDataRequestCallBack, View.OnClickListener {

	public static String ArticleIDKey = "ArticleID";

	private LayoutInflater mInflater;
	private List<ModelComment> dataList = new ArrayList<ModelComment>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		findViewById(R.id.navback).setOnClickListener(this);
		((TextView) findViewById(R.id.navtitle)).setText("评论");
		mInflater = LayoutInflater.from(this);

		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.tablecell_comment, null);
				}
				ModelComment item = dataList.get(position);

				ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
				((TextView) convertView.findViewById(R.id.name)).setText(item.userName);
				((TextView) convertView.findViewById(R.id.time)).setText(item.timeStr);
				((TextView) convertView.findViewById(R.id.content)).setText(item.content);

				photo.setImageBitmap(null);
				new AsynchronizedImageLoader(getCacheDir().getPath()).getImageByURL(item.userImageURL, true, photo);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public int getCount() {
				return dataList.size();
			}
		};
		listview.setAdapter(adapter);

		String articleID = getIntent().getStringExtra(ArticleIDKey);
		HttpPost post = DataService.articleCommentList(articleID, 1);
		new DataRequest().startLoadRequest(this, true, post);
	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		List<ModelComment> tempList = new ArrayList<ModelComment>();
		JSONArray rawArray = JSONUtil.getJSONArray(obj, "data");
		try {
			for (int i = 0; rawArray != null && i < rawArray.length(); i++) {
				tempList.add(new ModelComment(rawArray.getJSONObject(i)));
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
		CommonFunc.showToast(this, msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navback) {
			finish();
		}
	}
}
