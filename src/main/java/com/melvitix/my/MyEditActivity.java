/*
 * Profile edit screen: onCreate fetches the current user's details and stores the parsed ModelUser
 * back in CommonDataManager. It then swaps the loading view for the content and fills the fields,
 * or closes the screen if the fetch fails. Each field button opens a dialog. On confirm it sends
 * the whole profile through userUpdateInfo with only that field replaced. The new value is written
 * into the shared user and the label only after the server succeeds. The photo button opens the
 * system picker, and onActivityResult uploads the chosen image and reloads the avatar.
 */
package com.melvitix.my;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.model.ModelUser;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.common.CommonFunc;
import com.melvitix.data.CommonDataManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 修改资料
 * 
 */
public class MyEditActivity extends MyBaseActivity {

	private TextView nameView;
	private TextView sexView;
	private TextView birthdayView;
	private TextView mobileView;
	// 头像
	private ImageView photoView;
	/**
	 * Hidden and shown in turn when the detail request succeeds: loading is set to GONE and
	 * content to VISIBLE.
	 */
	private View content;
	private View loading;

	@Override
	public void initView() {
		super.initView();
		titleView.setText("修改资料");
		loading = this.findViewById(R.id.loading);
		content = this.findViewById(R.id.content);
		photoView = (ImageView) this.findViewById(R.id.photo);
		nameView = (TextView) this.findViewById(R.id.name);
		sexView = (TextView) this.findViewById(R.id.sex);
		birthdayView = (TextView) this.findViewById(R.id.birthday);
		mobileView = (TextView) this.findViewById(R.id.mobile);
	}

	@Override
	public void initListener() {
		super.initListener();
		this.findViewById(R.id.photobtn).setOnClickListener(this);
		this.findViewById(R.id.namebtn).setOnClickListener(this);
		this.findViewById(R.id.sexbtn).setOnClickListener(this);
		this.findViewById(R.id.birthdaybtn).setOnClickListener(this);
		this.findViewById(R.id.mobilebtn).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_my_edit);
		super.onCreate(savedInstanceState);
		// Uses the modelID of the user already held by CommonDataManager, so that manager must
		// hold a user before this screen opens.
		HttpPost post = DataService
				.userDetail(CommonDataManager.getInstance().getCurUser().modelID);
		new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack() {
			@Override
			public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
				// The fetched user replaces the shared one, so later edits start from the server's
				// values.
				ModelUser user = new ModelUser(obj);
				CommonDataManager.getInstance().setCurUser(user);
				loading.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				nameView.setText(user.name);
				sexView.setText(user.getSexString());
				birthdayView.setText(user.birthday);
				mobileView.setText(user.mobile);
				new AsynchronizedImageLoader(getCacheDir().getPath())
						.getImageByURL(user.image, true, photoView);
			}

			@Override
			public void onRequestFailed(boolean isRefresh, int requestCode,
					int responseCode, String responseText) {
				finish();
			}
		}, true, post);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		super.onClick(v);

		// Used only by the sex dialog; the other dialogs create their listeners inline.
		DialogInterface.OnClickListener lsn;
		switch (v.getId()) {
		case R.id.sexbtn:
			// The index picked in the dialog maps straight into this array. The chosen label is
			// turned into the server code by getSexCodeByString before it is sent.
			final String[] sexItems = { "男", "女", "保密" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("请选择性别：");
			lsn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String sex = sexItems[which];
					final ModelUser user = CommonDataManager.getInstance()
							.getCurUser();
					final String sexStr = ModelUser.getSexCodeByString(sex);
					// Every update sends all four editable fields. Only sex is new here; the rest
					// are taken from the shared user, so those values are sent unchanged.
					HttpPost post = DataService.userUpdateInfo(user.modelID,
							user.name, sexStr, user.birthday, user.mobile);
					new DataRequest().startLoadRequest(
							new DataRequest.onDataRequestCallBack() {
								@Override
								public void onRequestSucceed(boolean isRefresh,
										JSONObject obj) {
									Log.d("response", obj.toString());
									// The shared user keeps the code, while the label shows the
									// chosen text.
									CommonDataManager.getInstance()
											.getCurUser().sex = sexStr;
									sexView.setText(sex);
								}

								@Override
								public void onRequestFailed(boolean isRefresh,
										int requestCode, int responseCode,
										String responseText) {
									CommonFunc.showToast(MyEditActivity.this,
											responseText);
								}
							}, true, post);
				}
			};

			builder.setItems(sexItems, lsn);
			builder.create().show();
			break;

		case R.id.birthdaybtn:
			// builder is declared in the sex case and reused here, because all switch cases share
			// one scope.
			builder = new AlertDialog.Builder(this).setTitle("请选择生日：");
			ActionBar.LayoutParams ly = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			final DatePicker picker = new DatePicker(this);
			picker.setCalendarViewShown(false);
			picker.setLayoutParams(ly);
			builder.setView(picker);
			// The stored birthday is split on "-", and the picker is preset only when exactly
			// three parts come back. DatePicker months are zero-based, so "1990-05-12" presets
			// month 4.
			String[] items = CommonDataManager.getInstance().getCurUser().birthday
					.split("-");
			if (items.length == 3) {
				int year = Integer.parseInt(items[0]);
				int month = Integer.parseInt(items[1]) - 1;
				int day = Integer.parseInt(items[2]);
				picker.init(year, month, day, null);
			}

			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					int year = picker.getYear();
					// Adding 1 turns the month back to one-based. The string is built without zero
					// padding, so May 12 1990 is sent as "1990-5-12".
					int month = picker.getMonth() + 1;
					int day = picker.getDayOfMonth();
					Log.d("select data", year + " " + month + " " + day);
					final String birthday = year + "-" + month + "-" + day;
					ModelUser user = CommonDataManager.getInstance()
							.getCurUser();
					HttpPost post = DataService.userUpdateInfo(user.modelID,
							user.name, user.sex, birthday, user.mobile);
					new DataRequest().startLoadRequest(
							new DataRequest.onDataRequestCallBack() {
								@Override
								public void onRequestSucceed(boolean isRefresh,
										JSONObject obj) {
									Log.d("response", obj.toString());
									CommonDataManager.getInstance()
											.getCurUser().birthday = birthday;
									birthdayView.setText(birthday);
								}

								@Override
								public void onRequestFailed(boolean isRefresh,
										int requestCode, int responseCode,
										String responseText) {
									CommonFunc.showToast(MyEditActivity.this,
											responseText);
								}
							}, true, post);

				}
			});
			builder.create().show();
			break;
		case R.id.mobilebtn: {
			builder = new AlertDialog.Builder(this)
					.setTitle("请输入手机号：");
			// Reuses ly, which is declared in the birthday case of the same switch scope.
			ly = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			final EditText ed = new EditText(this);
			ed.setText(CommonDataManager.getInstance().getCurUser().mobile);
			ed.setLayoutParams(ly);
			ed.setInputType(InputType.TYPE_CLASS_PHONE);
			builder.setView(ed);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String mobile = ed.getText().toString();
					// An empty entry closes the dialog without sending anything.
					if (mobile.length() > 0) {
						ModelUser user = CommonDataManager.getInstance()
								.getCurUser();
						HttpPost post = DataService.userUpdateInfo(
								user.modelID, user.name, user.sex,
								user.birthday, mobile);
						new DataRequest().startLoadRequest(
								new DataRequest.onDataRequestCallBack() {
									@Override
									public void onRequestSucceed(
											boolean isRefresh, JSONObject obj) {
										CommonDataManager.getInstance().getCurUser().mobile = mobile;
										mobileView.setText(mobile);
									}

									@Override
									public void onRequestFailed(
											boolean isRefresh, int requestCode,
											int responseCode,
											String responseText) {
										CommonFunc.showToast(
												MyEditActivity.this,
												responseText);
									}
								}, true, post);

					}

				}
			});
			builder.create().show();
			break;
		}
		case R.id.photobtn:
			// The picked image comes back to onActivityResult through request code 1.
			Intent intent = new Intent();
			intent.setType("image/*");
			// 使用Intent.ACTION_GET_CONTENT这个Action
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// 取得相片后返回到本界面
			startActivityForResult(intent, 1);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick is handled; any other result goes straight to super.
		if (resultCode == RESULT_OK) { // return success
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				// The image is decoded into a Bitmap and the stream is closed before upload. If
				// opening or closing the stream throws IOException, the trace is printed and
				// nothing is sent.
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				HttpPost post = DataService.updatePhoto(bitmap);
				new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack() {
					@Override
					public void onRequestSucceed(boolean isRefresh,
							JSONObject obj) {
						ModelUser user = CommonDataManager.getInstance()
								.getCurUser();
						// The shared user's image URL is not updated from this response, so the
						// same URL is loaded again. This uses getForceImageByURL rather than the
						// getImageByURL used in onCreate.
						new AsynchronizedImageLoader(getCacheDir().getPath())
								.getForceImageByURL(user.image, true,
										photoView);
					}

					@Override
					public void onRequestFailed(boolean isRefresh,
							int requestCode, int responseCode,
							String responseText) {

					}
				}, true, post);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
