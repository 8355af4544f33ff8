/*
 * Builds a pull-to-refresh list of the user's liked articles for a host Activity and opens an
 * article's detail screen when a row is tapped. The constructor connects the list, an anonymous
 * adapter subclass, and this object as the list's refresh and click listener, then starts the
 * first load. The list calls back into triggerRefresh, triggerLoadmore and hasMoreData. The
 * adapter's request callbacks report each finished load back to the list.
 */
package com.melvitix.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterLikedArticle;
import com.data.model.ModelLikedArticle;
import com.torrelor.ui.RefreshListView;
import com.torrelor.ui.RefreshListView.RefreshListener;
import com.melvitix.best.ArticleDetailActivity;

import org.json.JSONObject;

public class MyLikedArticle implements RefreshListener, OnItemClickListener {
	private Activity currentActivity;
	public RefreshListView listView;
	private AdapterLikedArticle adapter;

	/**
	 * listView is assigned before the adapter is built because the adapter's callbacks call it.
	 * The first refresh is triggered only after the adapter, the loading state and the click
	 * listener are in place.
	 */
	public MyLikedArticle(Activity a) {
		currentActivity = a;
		listView = new RefreshListView(a);
		listView.setOnRefreshListener(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new AdapterLikedArticle(a) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is offered and inflates tablecell_newborn only
				// when there is none.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.tablecell_newborn,
							null);
				}

				ModelLikedArticle item = dataList.get(position);

				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				TextView content = (TextView) convertView
						.findViewById(R.id.content);
				TextView time = (TextView) convertView
						.findViewById(R.id.from);
				TextView comment = (TextView) convertView
						.findViewById(R.id.comment);

				title.setText(item.article.title);
				content.setText(item.article.content);
				time.setText("发布者：" + item.article.author);
				comment.setText(" " + item.article.commentNum + "评论");
				return convertView;
			}

			@Override
			public void onRequestSucceed(boolean refresh, JSONObject response) {
				super.onRequestSucceed(refresh, response);
				// Runs for both refresh and load-more results and hands the same refresh flag
				// back, so the list learns which kind of load finished.
				listView.onLoadDataCompleted(refresh);
			}

			@Override
			public void onRequestFailed(boolean refresh, int httpCode,
					int serverCode, String errorMsg) {
				super.onRequestFailed(refresh, httpCode, serverCode, errorMsg);
				// The load is completed on failure as well, so both outcomes end a request the
				// same way.
				listView.onLoadDataCompleted(refresh);
			}
		};
		listView.setAdapter(adapter);
		listView.updateToLoadingState();
		listView.setOnItemClickListener(this);
		adapter.triggerRefresh();
	}

	@Override
	public void triggerRefresh() {
		adapter.triggerRefresh();
	}

	@Override
	public void triggerLoadmore() {
		adapter.startLoadMore();
	}

	@Override
	public boolean hasMoreData() {
		return adapter.hasMore;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int postion,
			long id) {
		Intent intent = new Intent(currentActivity,
				ArticleDetailActivity.class);
		intent.putExtra(ArticleDetailActivity.ArticleIDKey,
				adapter.dataList.get(postion - 1).article.modelID);
		currentActivity.startActivity(intent);
	}
}
