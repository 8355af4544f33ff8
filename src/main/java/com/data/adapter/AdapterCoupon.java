/*
 * Pages through the coupons of one email address and, each time the data changes, recounts how
 * many loaded coupons are flagged as expiring before the list view is told.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelCoupon;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterCoupon extends RefreshAdapter<ModelCoupon> {

	private String email;
	/**
	 * Count of loaded coupons whose willExpire is nonzero; rebuilt from dataList on every
	 * notifyDataSetChanged, so it stays 0 until the first notification.
	 */
	public int willExpireNum;

	public AdapterCoupon(Activity activity, String email) {
		super(activity);
		this.email = email;
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		return DataService.myCoupon(email, page);
	}

	@Override
	protected ModelCoupon parseItem(JSONObject obj) {
		return new ModelCoupon(obj);
	}

	@Override
	public void notifyDataSetChanged() {
		// Reset before counting so repeated notifications don't add up; e.g. coupons with
		// willExpire 1, 0, 2 give 2.
		willExpireNum = 0;
		for (ModelCoupon coupon : dataList) {
			if (coupon.willExpire != 0) {
				willExpireNum++;
			}
		}
		super.notifyDataSetChanged();
	}
}
