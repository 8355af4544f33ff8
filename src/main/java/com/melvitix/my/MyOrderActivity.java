/*
 * Lists the current user's orders in a pull-to-refresh list and routes a tapped order either to
 * its lesson or to a payment page. onCreate installs the shared order layout before the base class
 * runs. initView places the list in the layout's container, builds an anonymous adapter keyed to
 * the current email, and starts the first refresh. Each row shows title, content, status,
 * quantity, the paid amount to two decimals and a thumbnail. The adapter's request callbacks end
 * every load on the list, whether it succeeded or failed.
 */
package com.melvitix.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterTicket;
import com.data.model.ModelTicket;
import com.torrelor.ui.RefreshListView;
import com.torrelor.ui.RefreshListView.RefreshListener;
import com.melvitix.activity.LessonDetailActivity;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.common.WebViewActivity;
import com.melvitix.data.CommonDataManager;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MyOrderActivity extends MyBaseActivity implements RefreshListener,OnItemClickListener {
	
	private RefreshListView listView;
	private AdapterTicket adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that initView finds the container and title
		// views.
		setContentView(R.layout.activity_my_order);
		super.onCreate(savedInstanceState);
	}
	
	public void initView() {
		super.initView();
		titleView.setText("我的订单");
		RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
		listView = new RefreshListView(this);
		LayoutParams ly = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.addView(listView, ly);
		listView.setOnRefreshListener(this);
		
		// The current email is captured once here; the adapter fetches orders for that value for
		// the life of this screen.
		adapter = new AdapterTicket(this, CommonDataManager.getInstance(
				).getCurEmail()) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						
						if(convertView==null){
							// A recycled row is reused when offered; tablecell_order is inflated
							// only when convertView is null.
							convertView = mInflater.inflate(R.layout.tablecell_order, null);
						}
						
						ModelTicket mt = dataList.get(position);
						// The pattern prints two fixed decimals and no grouping, so 1234.5 becomes
						// "1234.50" and 3 becomes "3.00". Symbols follow the default locale, and a
						// new formatter is made for every bound row.
						DecimalFormat df = new DecimalFormat("###0.00");
						
						TextView title = (TextView)convertView.findViewById(R.id.title);
						TextView content = (TextView)convertView.findViewById(R.id.content);
						TextView paystatus = (TextView)convertView.findViewById(R.id.paystatus);
						TextView amount = (TextView)convertView.findViewById(R.id.amount);
						TextView money = (TextView)convertView.findViewById(R.id.money);
						ImageView image = (ImageView)convertView.findViewById(R.id.imageview);
						
						title.setText(mt.title);
						content.setText(mt.content);
						paystatus.setText(mt.status);
						// The quantity label is built around mt.numbers; with numbers = 2 it reads
						// "共2份   实付：", and the money view beside it shows the formatted amount.
						amount.setText("共"+mt.numbers+"份   实付：");
						money.setText(df.format(mt.payammount));
						
						// Blanks the recycled image before the asynchronous thumbnail load, so an
						// old order's picture is not shown in the meantime.
						image.setImageBitmap(null);
						new AsynchronizedImageLoader(activity.getCacheDir().getPath()).getImageByURL(mt.thumbnail ,false, image);						
						Log.d("viwecell", image.toString());
						
						return convertView;
					}
					
					public void onRequestSucceed(boolean refresh,
							JSONObject response) {
						super.onRequestSucceed(refresh, response);
							// Passes the refresh flag back so the list can end the matching load
							// once the base adapter has taken the response.
							listView.onLoadDataCompleted(refresh);
					}
					
					public void onRequestFailed(boolean refresh,
							int httpCode, int serverCode, String errorMsg) {
						super.onRequestFailed(refresh, httpCode, serverCode,
								errorMsg);
						// Failures also complete the load, so a failed request ends it the same
						// way a successful one does.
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
		
		// Click positions run one ahead of dataList indexes: position 1 selects dataList.get(0).
		ModelTicket model = adapter.dataList.get(arg2-1);
		// A paid order opens its lesson's detail screen using lessonID. An unpaid one opens the
		// order's payurl in a web view titled for purchase.
		if (model.isPayed) {
			Intent intent = new Intent(this,LessonDetailActivity.class);
			intent.putExtra(LessonDetailActivity.LessonIDKey, model.lessonID);
			startActivity(intent);
		} else {
			// The web view is opened in URL mode so it loads KEY_URL directly.
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra(WebViewActivity.KEY_WEBVIEW_TYPE,WebViewActivity.WEBVIEW_TYPE_URL);
			intent.putExtra(WebViewActivity.KEY_TITLE, "购买");
			intent.putExtra(WebViewActivity.KEY_URL, model.payurl);
			startActivity(intent);
		}
	}
}
