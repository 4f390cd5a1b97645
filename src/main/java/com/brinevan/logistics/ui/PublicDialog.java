package com.brinevan.logistics.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs: a Dialog whose content is a layout resource.
 */
public class PublicDialog extends Dialog {

	public PublicDialog(Context context) {
		super(context);
	}

	public PublicDialog(Context context, int style) {
		super(context, style);
	}

	public void SetContentView(int layout) {
		setContentView(layout);
	}
}
