/*
 * Shows lesson search results in a pull-to-refresh list, built the same way as the article list
 * but showing only each lesson's title. It owns the RefreshListView and its adapter, acts as the
 * list's refresh listener by passing refresh and load-more requests on to the adapter, and has the
 * adapter's request callbacks report back to the list when a load has finished. Tapping a row
 * opens the lesson's detail screen.
 */
package com.melvitix.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterSearchLesson;
import com.data.model.ModelLesson;
import com.torrelor.ui.RefreshListView;
import com.melvitix.activity.LessonDetailActivity;

import org.json.JSONObject;

public class SearchLesson implements RefreshListView.RefreshListener,
    AdapterView.OnItemClickListener {

  private AdapterSearchLesson adapter;
  public RefreshListView listView;

  private Activity currentActivity;

  public SearchLesson(Activity activity) {
    currentActivity = activity;
    listView = new RefreshListView(activity);
    listView.setOnRefreshListener(this);
    // Colour 0 makes the selector and divider fully transparent.
    listView.setSelector(new ColorDrawable(0));
    listView.setDivider(new ColorDrawable(0));

    adapter = new AdapterSearchLesson(activity) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
          convertView = mInflater.inflate(R.layout.tablecell_search, null);
        }
        // The category field is hidden on every bind, including recycled cells, because lesson
        // rows use only the title from the shared cell layout.
        convertView.findViewById(R.id.category).setVisibility(View.GONE);

        ModelLesson item = dataList.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.title);
        return convertView;
      }

      @Override
      public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
        // The adapter's own handling runs first, and the list then hears that the load ended, on
        // failure as well as on success.
        super.onRequestSucceed(isRefresh, obj);
        SearchLesson.this.listView.onLoadDataCompleted(isRefresh);
      }

      @Override
      public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
        super.onRequestFailed(isRefresh, httpCode, serverCode, msg);
        SearchLesson.this.listView.onLoadDataCompleted(isRefresh);
      }
    };

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  public void updateSearchKey(String key) {
    // The key is set on the adapter before the refresh starts, so the new request is made with it.
    adapter.searchKey = key;
    triggerRefresh();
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
    // The list reads the adapter's hasMore flag to decide whether to allow load-more.
    return adapter.hasMore;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
    // list positions are shifted by one for the refresh header
    String modelID = adapter.dataList.get(index - 1).modelID;
    // Example: tapping the first lesson gives index 1, which reads dataList element 0; its modelID
    // is sent under LessonDetailActivity.LessonIDKey.
    Intent intent = new Intent(currentActivity, LessonDetailActivity.class);
    intent.putExtra(LessonDetailActivity.LessonIDKey, modelID);
    currentActivity.startActivity(intent);
  }
}
