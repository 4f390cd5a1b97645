/*
 * Builder collects the message, both button labels and their listeners. create inflates
 * two_button_dialog into a dialog with the TwoButtonDialog style, fills in the text and wires each
 * button. The constructor is private, so dialogs come only from the Builder, and create does not
 * show the dialog.
 */
package com.brinevan.logistics.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;

/**
 * Dialog with a message and two buttons (layout two_button_dialog), built by its Builder.
 */
public class TwoButtonDialog extends Dialog {

	private TwoButtonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public TwoButtonDialog create() {
			final TwoButtonDialog dialog = new TwoButtonDialog(context, R.style.TwoButtonDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.two_button_dialog, null);
			// The view is inflated with no parent and only then set as content, so the dialog's
			// window supplies its layout params.
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.two_btn_desc)).setText(message);
			// Each button forwards to its listener with the dialog and BUTTON_POSITIVE or
			// BUTTON_NEGATIVE, so one listener can serve both buttons.
			setButton(dialog, (TextView) layout.findViewById(R.id.confirm_btn), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.cancle_btn), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void setButton(final TwoButtonDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A tap does not dismiss the dialog by itself; the listener must call dismiss if the
			// dialog should close.
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
