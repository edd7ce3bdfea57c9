/*
 * Builder collects texts, listeners and an optional content view. create inflates the dialog
 * layout, hides each text or button that was left null, wires each button through setButton, and
 * sizes the window to 80% of the screen width. The dialog class itself only passes the theme on to
 * Dialog.
 */
package com.fenrevan.finaassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

/**
 * 应用统一样式的对话框。Builder 建出的对话框自上而下为标题、提示语、自定义视图和按钮行，
 * 未设置的部分不显示；按钮行左边是 positive 按钮，右边是 negative 按钮。
 * 按钮点击只回调监听（由监听决定是否关闭），没有监听的按钮点击后关闭对话框。
 */
public class FinaManagerDialog extends Dialog {

	public FinaManagerDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// getText keeps any styling in the string resource, unlike the getString used for
			// button texts.
			this.title = context.getText(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// getString drops any styling in the resource.
			return setPositiveButton(context.getString(positiveButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(negativeButtonText), listener);
		}

		public FinaManagerDialog create() {
			// Each call makes a new dialog. Builder fields are read, not cleared.
			final FinaManagerDialog dialog = new FinaManagerDialog(context, R.style.Dialog);
			// Inflating with a null parent means the root's own layout params are ignored; the
			// params passed to setContentView below set the size.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_fina_manager, null);

			setText((TextView) layout.findViewById(R.id.dialog_fina_tv_title), title);
			setText((TextView) layout.findViewById(R.id.dialog_fina_tv_message), message);
			// The same View is added on every call, so a second create on one builder would add a
			// view that already has a parent, which addView rejects with IllegalStateException.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.dialog_fina_ll_content)).addView(contentView);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.dialog_fina_btn_positive), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.dialog_fina_btn_negative), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			// For example, a 1080-pixel-wide screen gives 864 pixels, and the height wraps the
			// content.
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/**
		 * Every caller passes 1, for the titled prompts; it builds the same dialog as create().
		 */
		public Dialog create(int type) {
			// The type argument is not read.
			return create();
		}

		private static void setText(TextView view, CharSequence text) {
			// Only null hides the view; an empty string still shows an empty view.
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private static void setButton(final Dialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open unless the listener dismisses it.
					// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, matching the button.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
