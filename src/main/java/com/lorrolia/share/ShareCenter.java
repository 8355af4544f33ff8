/*
 * Opens the system share chooser for plain text, with the title as the subject and the title, a
 * space and the URL as the body.
 */
package com.lorrolia.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：调用系统的分享面板
 */
public class ShareCenter {

	public static void showShareView(Activity activity, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
