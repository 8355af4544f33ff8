/*
 * Base activity that registers itself as a click listener and ignores every click by default.
 */
package com.melvitix.root;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
	}
}
