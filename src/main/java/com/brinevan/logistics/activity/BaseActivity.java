package com.brinevan.logistics.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens; a FragmentActivity so MainActivity can page support fragments.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Leaves the app (MainActivity calls it on the second back press).
	 */
	protected void exit() {
		finish();
	}
}
