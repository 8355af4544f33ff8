/*
 * Shared helper that shows a short toast with the given message on the given context.
 */
package com.melvitix.common;

import android.content.Context;
import android.widget.Toast;

public class CommonFunc {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
