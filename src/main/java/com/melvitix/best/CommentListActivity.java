/*
 * Shows the comments of one article, whose ID arrives as an Intent extra, in a list backed by an
 * anonymous RefreshAdapter built here. The adapter requests comments by article ID and page,
 * parses each into a ModelComment and binds name, time, text and avatar to a reused cell layout.
 * Loading starts once, right after the adapter is attached to the list; the back button closes the
 * screen.
 */
package com.melvitix.best;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.RefreshAdapter;
import com.data.model.ModelComment;
import com.data.service.DataService;
import com.melvitix.common.AsynchronizedImageLoader;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 文章的评论列表
 */
public class CommentListActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the article ID as a String.
	 */
	public static String ArticleIDKey = "ArticleID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		findViewById(R.id.navback).setOnClickListener(this);
		((TextView) findViewById(R.id.navtitle)).setText("评论");

		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Final so the anonymous adapter can capture it; null if the extra was not set.
		final String articleID = getIntent().getStringExtra(ArticleIDKey);
		RefreshAdapter<ModelComment> adapter = new RefreshAdapter<ModelComment>(this) {

			@Override
			protected HttpPost createRequest(int page, String lastID) {
				// lastID is not used; comments are paged only by number.
				return DataService.articleCommentList(articleID, page);
			}

			@Override
			protected ModelComment parseItem(JSONObject obj) {
				return new ModelComment(obj);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflated only for new rows; recycled rows keep their old content until it is
				// overwritten below.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.tablecell_comment, null);
				}
				ModelComment item = dataList.get(position);

				ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
				((TextView) convertView.findViewById(R.id.name)).setText(item.userName);
				((TextView) convertView.findViewById(R.id.time)).setText(item.timeStr);
				((TextView) convertView.findViewById(R.id.content)).setText(item.content);

				// Clearing first keeps a recycled row from showing the previous user's avatar
				// while the new one loads.
				photo.setImageBitmap(null);
				// A new loader is created for each bound row, each one using the app's cache
				// directory.
				new AsynchronizedImageLoader(getCacheDir().getPath()).getImageByURL(item.userImageURL, true, photo);
				return convertView;
			}
		};
		listview.setAdapter(adapter);
		// This call loads only the first page.
		adapter.triggerRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navback) {
			finish();
		}
	}
}
