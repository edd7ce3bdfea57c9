/*
 * Shows dialogs and toasts from static helpers. Confirm and notice dialogs are built through
 * FinaManagerDialog.Builder, with the left button text and listener going to the positive button
 * and the right ones to the negative button. Progress dialogs are kept in the static field dialog
 * so that closeProgressDialog, which the CloseProgress variants call from their show listeners,
 * can dismiss the one on screen once the next dialog appears. Toast helpers show a message only
 * when the passed context is an Activity whose class string contains the local class name of the
 * last activity held by AppManager.
 */
package com.fenrevan.finaassistant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.nis.captcha.R;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;

/**
 * 提示管理类，包括显示进度条，常用的确定框等
 *
 */
public class PromptManager {


	/**
	 * 显示常用的两个选择框----离开返回（不可用取消按钮）
	 * @param context
	 *            上下文
	 * @param msg
	 *            对话框显示的提示语
	 * @param leftBtnTxt
	 *            左边按钮的显示文字
	 * @param rightBtnTxt
	 *            右边按钮的显示文字
	 * @param leftBtnListener
	 *            左边按钮的监听事件
	 * @param rightBtnListener
	 *            右边按钮的监听事件
	 */
	public static void showSureNoCancleDialog(Context context, String msg,
                                              String leftBtnTxt, String rightBtnTxt,
                                              DialogInterface.OnClickListener leftBtnListener,
                                              DialogInterface.OnClickListener rightBtnListener) {
		// The left/right naming maps to positive/negative: leftBtnTxt labels the positive button
		// and rightBtnTxt the negative one.
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage(msg)
			   .setNegativeButton(rightBtnTxt, rightBtnListener)
			   .setPositiveButton(leftBtnTxt, leftBtnListener);
		Dialog dialog = builder.create();
		// Touches outside the dialog do not close it, so the user has to press a button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
		

	/**
	 * Holds the last dialog created by showCloseProgressSureNoCancleDialog; each call replaces the
	 * reference.
	 */
	public static Dialog dialog2;

	/**
	 * 显示常用的两个选择框----离开返回（不可用取消按钮），显示时关闭进度对话框
	 * @param context
	 *            上下文
	 * @param msg
	 *            对话框显示的提示语
	 * @param leftBtnTxt
	 *            左边按钮的显示文字
	 * @param rightBtnTxt
	 *            右边按钮的显示文字
	 * @param leftBtnListener
	 *            左边按钮的监听事件
	 * @param rightBtnListener
	 *            右边按钮的监听事件
	 */
	public static void showCloseProgressSureNoCancleDialog(Context context, String msg,
                                                           String leftBtnTxt, String rightBtnTxt,
			   								 				DialogInterface.OnClickListener leftBtnListener,
                                                           DialogInterface.OnClickListener rightBtnListener) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage(msg)
		.setNegativeButton(rightBtnTxt, rightBtnListener)
		.setPositiveButton(leftBtnTxt, leftBtnListener);
		dialog2 = builder.create();
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Runs once the confirm dialog is visible, so the progress dialog is closed only
				// after its replacement is on screen and there is no moment without a dialog.
				closeProgressDialog();
			}
		});
		dialog2.show();
	}

	
	

	/**
	 * 显示常用的两个选择框
	 *
	 * @param context
	 *            上下文
	 * @param msg
	 *            对话框显示的提示语
	 * @param leftBtnTxt
	 *            左边按钮的显示文字
	 * @param rightBtnTxt
	 *            右边按钮的显示文字
	 * @param leftBtnListener
	 *            左边按钮的监听事件
	 * @param rightBtnListener
	 *            右边按钮的监听事件
	 */
	public static void showSureDialog(Context context, CharSequence msg,
                                      String leftBtnTxt, String rightBtnTxt,
			   				DialogInterface.OnClickListener leftBtnListener,
                                      DialogInterface.OnClickListener rightBtnListener) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage(msg)
			   .setNegativeButton(rightBtnTxt, rightBtnListener)
			   .setPositiveButton(leftBtnTxt, leftBtnListener);
		Dialog dialog = builder.create();
		// Here a touch outside the dialog closes it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Holds the most recently created progress dialog; both show methods assign it and
	 * closeProgressDialog reads it, so a close reaches only the last one shown.
	 */
	public static ProgressDialog dialog;

    /**
     * 显示可取消的进度对话框
     * @param context
     *            上下文
     * @param title
     *            进度对话框的标题
     * @param msg
     *            进度对话框显示的提示语
     */
	public static void showProgressDialog(Context context, String title,
			String msg) {
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// The back key can cancel this one but an outside touch cannot; after such a cancel the
		// static reference stays set, because isShowing is then false when closeProgressDialog
		// runs.
		dialog.setCancelable(true);
		// A null or empty title leaves the dialog without a title.
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

    /**
     * 显示不可以取消的进度对话框
     * @param context 上下文
     * @param title 进度对话框的标题
     * @param msg 进度对话框显示的提示语
     */
	public static void showProgressNoCancleDialog(Context context, String title,
								  		String msg) {
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor an outside touch closes it, so closeProgressDialog must be
		// called to remove it.
		dialog.setCancelable(false);
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		dialog.show();
	}


	/**
	 * 关闭进度对话框
	 */
	public static void closeProgressDialog() {
		// Does nothing when no progress dialog exists or it is no longer showing; in that case the
		// reference is left as it is.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	/**
	 * 按屏幕比例设置Dialog的宽高
	 * @param context
	 * @param dialog
	 */
	public static void setDialogHeight(Context context, Dialog dialog, float widhtRate, float heightRate){
		 DisplayMetrics dm =  context.getResources().getDisplayMetrics();
		 int height = dm.heightPixels;
		 int width = dm.widthPixels;
		 Window dialogWindow = dialog.getWindow();
		 WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		 // Sizes are fractions of the screen, truncated to whole pixels: on a 1080 by 1920 screen,
		 // widhtRate 0.8 and heightRate 0.5 give 864 by 960.
		 lp.height = (int)(height * heightRate);
		 lp.width = (int)(width * widhtRate);
		 dialogWindow.setAttributes(lp);
	}


    /**
     * 显示知道了这个无标题的对话框
     * @param context
     *            上下文
     * @param msg
     *            对话框显示的提示语
     * @param kown
     *            最下方按钮的选项内容
     */
	public static void showKownDialog(Context context, String msg, String kown) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage(msg)
		.setPositiveButton(kown, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses without any further callback, so the caller gets no notice of the
				// press.
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
	/**
	 * Same as the String overload but accepts styled text, such as spans, as the message.
	 */
	public static void showKownDialog(Context context, CharSequence msg, String kown) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage(msg)
		.setPositiveButton(kown, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

    /**
     * 显示知道了这个无标题的对话框，显示时关闭进度对话框
     * @param context
     *            上下文
     * @param msg
     *            对话框显示的提示语
     * @param kown
     *            最下方按钮的选项内容
     */
    public static void showCloseProgressKownDialog(Context context, String msg, String kown) {
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
                context);
        builder.setMessage(msg)
                .setPositiveButton(kown, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Closes the progress dialog only once this notice is on screen.
                closeProgressDialog();
            }
        });
        dialog.show();

    }
    
    /**
     * Like showCloseProgressKownDialog, but the caller supplies the button listener and outside
     * touches do not close the dialog.
     */
    public static void showCloseProgressKnowDialog2(Context context, CharSequence msg, String text,DialogInterface.OnClickListener listener) {
    	FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
    			context);
    	builder.setMessage(msg)
    	.setPositiveButton(text, listener);
    	Dialog dialog = builder.create();
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
    		@Override
    		public void onShow(DialogInterface dialog) {
    			closeProgressDialog();
    		}
    	});
    	dialog.show();
    	
    }


    /**
     * Same as showCloseProgressKnowDialog2 without closing the progress dialog.
     */
    public static void showKnowDialog2(Context context, CharSequence msg, String text,DialogInterface.OnClickListener listener) {
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
                context);
        builder.setMessage(msg)
                .setPositiveButton(text, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * 显示知道了这个有标题的对话框
     * @param context
     *            上下文
     * @param title
     * 			  对话框显示的标题
     * @param msg
     *            对话框显示的提示语
     * @param kown
     *            最下方按钮的选项内容
     */
    public static void showKownDialog(Context context, String title,String msg, String kown) {
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
                context);
        // Adds a title to the two-argument form; the button still only dismisses the dialog.
        builder.setTitle(title).setMessage(msg)
                .setPositiveButton(kown, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

	/**
	 * 显示错误提示对话框
	 * @param msg
	 */
	public static void showErrorDialog(Context context, String msg) {
		// Built with the platform AlertDialog rather than FinaManagerDialog; a null listener on
		// the button still closes the dialog when it is pressed.
		new AlertDialog.Builder(context)
		.setIcon(com.fenrevan.jinduoduo100.R.drawable.ico_main)
		.setTitle(R.string.app_name)
		.setMessage(msg)
		.setNegativeButton("确定", null)
		.show();
	}

	/**
	 * 弹出Toast消息
	 * @param msg
	 */
	public static void showToast(Context context, String msg){

		try{
			// Only Activity contexts can show the toast; any other context returns without showing
			// anything.
			if(context instanceof Activity)
		{
			Activity a = com.fenrevan.finaassistant.utils.AppManager
					.getAppManager().getStack().lastElement();
			// A context whose class string is "class a.b.ui.MainActivity" passes when the top
			// activity's local class name is, for example, "ui.MainActivity", because the check is
			// a substring test; otherwise nothing is shown.
			if(("" + context.getClass()).contains(a.getLocalClassName()))
			Toast.makeText(context, msg, 500).show();		}
		}catch(Exception e){
			// Any exception, including one from looking up the top activity, is printed and no
			// toast appears.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 弹出Toast消息
	 * @param msg
	 */
	public static void ToastMessage(Context cont, String msg){

		try{
			if(cont instanceof Activity)
			{
				Activity a = com.fenrevan.finaassistant.utils.AppManager
						.getAppManager().getStack().lastElement();
				// Same top-activity check as showToast.
				if(("" + cont.getClass()).contains(a.getLocalClassName()))
				Toast.makeText(cont, msg, 500).show();			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * The int is passed to Toast.makeText as a string resource id, not shown as a number.
	 */
	public static void ToastMessage(Context cont, int msg){

		try{
			if(cont instanceof Activity)
			{
				Activity a = com.fenrevan.finaassistant.utils.AppManager
						.getAppManager().getStack().lastElement();
				if(("" + cont.getClass()).contains(a.getLocalClassName()))
				Toast.makeText(cont, msg, 500).show();			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	

	/**
	 * 弹出Toast消息
	 * @param msgResId
	 */
	public static void showToast(Context context, int msgResId){

		try{
			if(context instanceof Activity)
		{
			Activity a = com.fenrevan.finaassistant.utils.AppManager
					.getAppManager().getStack().lastElement();
			if(("" + context.getClass()).contains(a.getLocalClassName()))
			Toast.makeText(context, msgResId, 500).show();		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}


	/**
	 * toast消息在屏幕中间
	 * @param cont
	 * @param msg
	 */
	public static void ToastMessageCenter(Context cont, String msg, int time){

		try{
			if(cont instanceof Activity)
			{
				Activity a = com.fenrevan.finaassistant.utils.AppManager
						.getAppManager().getStack().lastElement();
				if(("" + cont.getClass()).contains(a.getLocalClassName())) {
					// The duration comes from the caller instead of the fixed value the other
					// toast helpers use.
					Toast toast = Toast.makeText(cont, msg, time);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
