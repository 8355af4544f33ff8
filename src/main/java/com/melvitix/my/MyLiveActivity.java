/*
 * Shows the user's live sessions in a pull-to-refresh list inside a screen built on
 * MyBaseActivity. It opens a session's video URL in a web view when a row is tapped. onCreate
 * installs the layout before the base class runs. initView then adds the list to the layout's
 * container, builds an anonymous adapter keyed to the current email, and starts the first refresh.
 * The list drives loading through triggerRefresh, triggerLoadmore and hasMoreData, and the
 * adapter's request callbacks report each finished load back to it.
 */
package com.melvitix.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterLive;
import com.data.model.ModelLive;
import com.torrelor.ui.RefreshListView;
import com.torrelor.ui.RefreshListView.RefreshListener;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.common.WebViewActivity;
import com.melvitix.data.CommonDataManager;

import org.json.JSONObject;

public class MyLiveActivity extends MyBaseActivity implements RefreshListener,
		OnItemClickListener {

	private RefreshListView listView;
	private AdapterLive adapter;

	@Override
	public void initView() {
		// The base initView runs first; titleView, set on the next line, comes from the base
		// class.
		super.initView();
		titleView.setText("我的直播");
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		listView = new RefreshListView(this);
		LayoutParams ly = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The list fills the container in both directions, since the layout holds no list of its
		// own.
		container.addView(listView, ly);
		listView.setOnRefreshListener(this);
		// A transparent divider hides the line between rows.
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));

		// The current email is read once when the adapter is built and stays fixed for this
		// screen's lifetime.
		adapter = new AdapterLive(this, CommonDataManager.getInstance()
				.getCurEmail()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.tablecell_live,
							null);
				}
				ModelLive item = dataList.get(position);

				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				TextView paystatus = (TextView) convertView
						.findViewById(R.id.pay);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				ImageView image = (ImageView) convertView
						.findViewById(R.id.imageview);

				title.setText(item.title);
				paystatus.setText(item.payStatus);
				time.setText(item.liveStatus);

				// Clears any bitmap left from a recycled row before the asynchronous load fills
				// this ImageView from item.image.
				image.setImageBitmap(null);
				new AsynchronizedImageLoader(activity.getCacheDir().getPath())
						.getImageByURL(item.image, false, image);

				return convertView;
			}

			@Override
			public void onRequestSucceed(boolean refresh, JSONObject response) {
				super.onRequestSucceed(refresh, response);
				// Hands the refresh flag back so the list can end the load that just returned.
				listView.onLoadDataCompleted(refresh);
			}

			@Override
			public void onRequestFailed(boolean refresh, int httpCode,
					int serverCode, String errorMsg) {
				super.onRequestFailed(refresh, httpCode, serverCode, errorMsg);
				// A failed request completes the load just like a successful one.
				listView.onLoadDataCompleted(refresh);
			}
		};
		listView.setAdapter(adapter);
		listView.updateToLoadingState();
		listView.setOnItemClickListener(this);
		adapter.triggerRefresh();
	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in before super.onCreate, so the container and title views that initView
		// looks up already exist. This screen reuses the order screen's layout.
		setContentView(R.layout.activity_my_order);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// Click positions are one ahead of dataList indexes: position 1 reads dataList.get(0).
		ModelLive model = adapter.dataList.get(arg2 - 1);
		Intent intent = new Intent(this, WebViewActivity.class);
		// Opens the web view in URL mode, titled for live video, pointed at the session's
		// videoUrl.
		intent.putExtra(WebViewActivity.KEY_WEBVIEW_TYPE,
				WebViewActivity.WEBVIEW_TYPE_URL);
		intent.putExtra(WebViewActivity.KEY_TITLE, "直播");
		intent.putExtra(WebViewActivity.KEY_URL, model.videoUrl);
		startActivity(intent);
	}
}
