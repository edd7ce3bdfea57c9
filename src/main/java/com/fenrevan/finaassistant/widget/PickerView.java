/*
 * Builds an amount picker from the ScrollerNumberPicker in R.layout.city_picker, filled with five
 * fixed labels and starting on the third. When a selection ends, the index is recorded, an index
 * past the list size is pulled back to the last entry, and a REFRESH_VIEW message is posted. The
 * Handler then notifies the registered OnSelectingListener on its own Looper.
 */
package com.fenrevan.finaassistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 金额选择控件
 */
public class PickerView extends LinearLayout
{
	private ScrollerNumberPicker provincePicker;
	private List<String> province_list = new ArrayList<String>();
	private Context context;
	private String city_code_string;
	/***当前选中Index***/
	private int tempProvinceIndex = -1;

	public PickerView(Context context)
	{
		super(context);
		this.context = context;
		getaddressinfo();
	}

	public PickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		getaddressinfo();
	}

	/**
	 * 填充可选金额
	 */
	private void getaddressinfo()
	{
    	// Both constructors call this, so the list is full before onFinishInflate passes it to the
    	// picker; entries appear in this order.
    	province_list.add("5万");
    	province_list.add("10万");
    	province_list.add("15万");
    	province_list.add("20万");
    	province_list.add("25万");
	}

	/**
	 * 安卓listview滑动回调事件实现
	 */
	@Override
	protected void onFinishInflate()
	{
		// This only runs when the view is inflated from XML; a view built in code never creates
		// the picker, and provincePicker stays null.
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		provincePicker = (ScrollerNumberPicker)findViewById(R.id.province);
		provincePicker.setData(province_list);
		// Index 2 selects the third of the five labels.
		provincePicker.setDefault(2);
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// Empty selections are ignored and post no message.
				if (text == null || text.equals(""))
					return;
				if(tempProvinceIndex != id){
					int lastDay = Integer.valueOf(provincePicker.getListSize());
					// For example, with five entries an id of 6 moves the picker back to index 4.
					if(id>lastDay){
						provincePicker.setDefault(lastDay-1);
					}
				}
				tempProvinceIndex = id;
				// Posting a message instead of calling the listener directly delivers the
				// notification on a later pass of the Handler's Looper.
				Message message = new Message();
                message.what = REFRESH_VIEW;
                handler.sendMessage(message);
			}

			@Override
			public void selecting(int id, String text) {

			}
		});
	}

	private static final int REFRESH_VIEW = 0x001;

	/**
	 * A Handler created without a Looper argument is bound to the thread that constructs this
	 * view.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				// The listener always receives true, never the index or text, and nothing happens
				// when no listener is set.
				if (onSelectingListener != null)
					onSelectingListener.selected(true);
				break;
			default:
				break;
			}
		};
	};

	private OnSelectingListener onSelectingListener;

	public void setOnSelectingListener(OnSelectingListener onSelectingListener)
	{
		this.onSelectingListener = onSelectingListener;
	}

	public interface OnSelectingListener
	{
		public void selected(boolean selected);
	}
}
