/*
 * Shows article search results in a pull-to-refresh list. It builds the RefreshListView, gives it
 * an adapter that draws each article's category and title, and acts as the list's refresh listener
 * by passing refresh and load-more requests on to that adapter. The adapter's request callbacks
 * report back to the list when a load has finished, and tapping a row opens that article's detail
 * screen.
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
import com.data.adapter.AdapterSearchArticle;
import com.data.model.ModelArticle;
import com.torrelor.ui.RefreshListView;
import com.melvitix.best.ArticleDetailActivity;

import org.json.JSONObject;

public class SearchArticle implements RefreshListView.RefreshListener,
    AdapterView.OnItemClickListener {

  private AdapterSearchArticle adapter;
  public RefreshListView listView;

  private Activity currentActivity;

  public SearchArticle(Activity activity) {
    currentActivity = activity;
    listView = new RefreshListView(activity);
    listView.setOnRefreshListener(this);
    // A ColorDrawable with colour 0 is fully transparent, so rows show no press highlight and no
    // divider line.
    listView.setSelector(new ColorDrawable(0));
    listView.setDivider(new ColorDrawable(0));

    adapter = new AdapterSearchArticle(activity) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new cell is inflated only when there is none to reuse.
        if (null == convertView) {
          convertView = mInflater.inflate(R.layout.tablecell_search, null);
        }

        ModelArticle item = dataList.get(position);
        TextView category = (TextView) convertView.findViewById(R.id.category);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        category.setText(item.category);
        title.setText(item.title);
        return convertView;
      }

      @Override
      public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
        // The adapter's own handling runs first; the list is then told the load has ended, and it
        // is told on failure as well as on success.
        super.onRequestSucceed(isRefresh, obj);
        SearchArticle.this.listView.onLoadDataCompleted(isRefresh);
      }

      @Override
      public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg) {
        super.onRequestFailed(isRefresh, httpCode, serverCode, msg);
        SearchArticle.this.listView.onLoadDataCompleted(isRefresh);
      }
    };

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  public void updateSearchKey(String key) {
    // The key is stored on the adapter before the refresh begins, so the new request is made with
    // it.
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
    // The list asks this to decide whether to offer load-more, and the answer is the adapter's
    // hasMore flag.
    return adapter.hasMore;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
    // list positions are shifted by one for the refresh header
    String articleID = adapter.dataList.get(index - 1).modelID;
    // Example: tapping the first result gives index 1, which reads dataList element 0; its modelID
    // goes to the detail screen under ArticleDetailActivity.ArticleIDKey.
    Intent intent = new Intent(currentActivity, ArticleDetailActivity.class);
    intent.putExtra(ArticleDetailActivity.ArticleIDKey, articleID);
    currentActivity.startActivity(intent);
  }
}
