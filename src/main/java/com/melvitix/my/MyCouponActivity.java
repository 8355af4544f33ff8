/*
 * Coupon list screen: a RefreshListView built in code fills the layout's container. It is backed
 * by an anonymous AdapterCoupon subclass keyed by the current email. The list shows one header row
 * with the count of coupons about to expire, followed by one row per coupon. Pull-to-refresh and
 * load-more from the list are forwarded to the adapter. The adapter's request callbacks tell the
 * list when loading has ended.
 */
package com.melvitix.my;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterCoupon;
import com.data.model.ModelCoupon;
import com.torrelor.ui.RefreshListView;
import com.melvitix.data.CommonDataManager;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 我的优惠券
 * 
 */
public class MyCouponActivity extends MyBaseActivity implements
		RefreshListView.RefreshListener {

	private RefreshListView listView;
	private AdapterCoupon adapter;

	@Override
	public void initView() {
		super.initView();
		titleView.setText("我的优惠券");

		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		listView = new RefreshListView(this);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(listView, ly);
		listView.setOnRefreshListener(this);

		adapter = new AdapterCoupon(this, CommonDataManager.getInstance()
				.getCurEmail()) {

			// Two view types keep header and coupon rows from being recycled into each other:
			// position 0 is the header and every other position is a coupon.
			public int getItemViewType(int position) {
				return position==0?0:1;
			}
			
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			public int getCount() {
				// One extra row for the header: three coupons report four rows, and each coupon is
				// read at position - 1.
				return this.dataList.size() + 1;
			}

			

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					if(position==0){
						convertView = mInflater.inflate(
								R.layout.tablecell_coupon_header, null);
					}else{
						convertView = mInflater.inflate(R.layout.tablecell_coupon,
								null);
					}
					
				}
				if(position==0){
					TextView title = (TextView) convertView
							.findViewById(R.id.title);
					title.setText("有"+this.willExpireNum +"张优惠券即将过期");
				}else{
					ModelCoupon item = this.dataList.get(position-1);
					// The pattern "###0" prints the amount with no decimals. Under DecimalFormat's
					// default half-even rounding, 12.5 prints as ¥12.
					DecimalFormat df = new DecimalFormat("###0");
					TextView title = (TextView) convertView
							.findViewById(R.id.title);
					TextView content = (TextView) convertView
							.findViewById(R.id.content);
					TextView money = (TextView) convertView
							.findViewById(R.id.money);
					title.setText(item.title);
					content.setText("有效期：\n" + item.expire);
					money.setText("¥" + df.format(item.amount));
				}
				
				
				return convertView;
			}

			public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
				// The adapter handles the response first, and then the list is told that this
				// refresh or load-more has finished.
				super.onRequestSucceed(isRefresh, obj);
				MyCouponActivity.this.listView.onLoadDataCompleted(isRefresh);
			}

			public void onRequestFailed(boolean isRefresh, int requestCode,
					int responseCode, String responseText) {
				super.onRequestFailed(isRefresh, requestCode, responseCode,
						responseText);
				MyCouponActivity.this.listView.onLoadDataCompleted(isRefresh);
			}

		};
		listView.setAdapter(adapter);
		// The list enters its loading state before the first refresh request is fired.
		listView.updateToLoadingState();
		adapter.triggerRefresh();
		
		
	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_my_order);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}


	@Override
	public void triggerRefresh() {
		this.adapter.triggerRefresh();

	}

	@Override
	public void triggerLoadmore() {
		this.adapter.startLoadMore();
	}

	@Override
	public boolean hasMoreData() {
		// The list reads this to decide whether to offer load-more.
		return this.adapter.hasMore;
	}
}
