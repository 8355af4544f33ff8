/*
 * Builds a pull-to-refresh list of the current user's liked lessons for a host Activity and opens
 * a lesson's detail screen on tap. The constructor wires the list to an anonymous adapter subclass
 * and to this object as refresh and click listener, then requests the first page. Each row shows
 * title, participant count, price and a thumbnail loaded asynchronously. The adapter reports every
 * finished request, successful or not, back to the list.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterLikedLesson;
import com.data.model.ModelLesson;
import com.torrelor.ui.RefreshListView;
import com.torrelor.ui.RefreshListView.RefreshListener;
import com.melvitix.activity.LessonDetailActivity;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.data.CommonDataManager;

import org.json.JSONObject;

public class MyLikedLesson implements RefreshListener, OnItemClickListener {
	private Activity currentActivity;
	public RefreshListView listView;
	private AdapterLikedLesson adapter;

	public MyLikedLesson(Activity a) {
		currentActivity = a;
		listView = new RefreshListView(a);
		listView.setOnRefreshListener(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The signed-in user's email is read once here and passed to the adapter, so the adapter
		// keeps the value it had when this object was built.
		adapter = new AdapterLikedLesson(a, CommonDataManager.getInstance()
				.getCurUser().email) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A recycled row is reused when offered; tablecell_activity is inflated only when
				// none exists.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.tablecell_activity,
							null);
				}

				ModelLesson item = dataList.get(position);

				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				TextView join = (TextView) convertView.findViewById(R.id.join);
				TextView price = (TextView) convertView
						.findViewById(R.id.price);
				ImageView image = (ImageView) convertView
						.findViewById(R.id.imageview);

				// Clears the recycled row's old picture first, so a reused row does not show the
				// previous lesson's thumbnail while the new one loads.
				image.setImageBitmap(null);
				title.setText(item.title);
				join.setText(item.join + "人已参与");
				price.setText("\u00a5" + item.price);
				// A loader is created per bound row and given the app cache directory path, then
				// asked to fill this ImageView from the lesson's thumbnail URL.
				new AsynchronizedImageLoader(activity.getCacheDir().getPath())
						.getImageByURL(item.thumbnail, false, image);
				return convertView;
			}

			@Override
			public void onRequestSucceed(boolean refresh, JSONObject response) {
				super.onRequestSucceed(refresh, response);
				// Passes the refresh flag back so the list can close the matching load, after the
				// base adapter has handled the response.
				listView.onLoadDataCompleted(refresh);
			}

			@Override
			public void onRequestFailed(boolean refresh, int httpCode,
					int serverCode, String errorMsg) {
				super.onRequestFailed(refresh, httpCode, serverCode, errorMsg);
				// Failure also completes the load, mirroring the success path.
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
				LessonDetailActivity.class);
		intent.putExtra(LessonDetailActivity.LessonIDKey,
				adapter.dataList.get(postion - 1).modelID);
		currentActivity.startActivity(intent);
	}
}
