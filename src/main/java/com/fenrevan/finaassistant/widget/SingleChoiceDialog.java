/*
 * Untitled dialog that lists strings in a ListView. Tapping a row passes its position to the
 * caller's DialogInterface.OnClickListener and closes the dialog, while the footer text only
 * closes it. Callers set the items and the header and footer flags before show(). show() lets
 * Dialog build the views through onCreate, applies the flags, attaches a fresh adapter and arms a
 * one-shot layout listener that limits the window to half the screen height.
 */
package com.fenrevan.finaassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class SingleChoiceDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private ListView bodyContent;
	/**
	 * item内容
	 **/
	private String[] content;
	private DialogInterface.OnClickListener contentListener;
	private TextView footerText;
	/**
	 * dialog Height的百分比
	 **/
	private float dialogHeight = 0.5f;
	private TextView headerText;
	private LinearLayout root;
	/**
	 * title是否显示
	 **/
	private boolean isShowHeaderView = false;
	/**
	 * title的细线是否显示
	 **/
	private boolean isShowHeaderLine = true;
	/**
	 * 底部栏是否显示
	 **/
	private boolean isShowFooterView = true;
	private View headerLine;
	private RelativeLayout header;
	private RelativeLayout footerView;
	/**
	 * Screen height in pixels, captured in init() and used as the resize threshold in
	 * setContent().
	 */
	private int height;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public SingleChoiceDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_single_choice);
		// init() must come first, because initListener() uses the bodyContent it finds.
		init();
		initListener();
	}

	/**
	 * 设置窗口
	 */
	private void setWindow()
	{
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// For example, a 1920-pixel-high screen gives a 960-pixel window; the width keeps its
		// current setting.
		wl.height = (int) (height * dialogHeight);
		window.setAttributes(wl);
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		root = (LinearLayout) findViewById(R.id.ll_single_dialog_root);
		header = (RelativeLayout) findViewById(R.id.rl_single_dialog_header);
		headerText = (TextView) findViewById(R.id.tv_single_dilaog_header_text);
		headerLine = findViewById(R.id.v_single_dialog_header_line);
		bodyContent = (ListView) findViewById(R.id.lv_single_dialog_body);
		footerText = (TextView) findViewById(R.id.tv_single_dialog_footer_text);
		footerView = (RelativeLayout) findViewById(R.id.rl_single_dialog_footer);
		// The footer only dismisses; the item listener is not called.
		footerText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		height = dm.heightPixels;
	}

	private void initListener()
	{
		bodyContent.setOnItemClickListener(this);
	}

	/**
	 * Call this before show(): the adapter reads content and onItemClick calls contentListener
	 * without a null check on either.
	 */
	public void setItems(String[] items, DialogInterface.OnClickListener listener)
	{
		content = items;
		contentListener = listener;
	}

	/**
	 * Same as the array overload, but the items come from a string-array resource.
	 */
	public void setItems(int itemsId, DialogInterface.OnClickListener listener)
	{
		content = getContext().getResources().getStringArray(itemsId);
		contentListener = listener;
	}

	private void setContent()
	{
		bodyContent.setAdapter(new ListAdapter());
		// Dropping the previous listener stops repeated show() calls from stacking listeners on
		// the tree.
		if (layoutListener != null)
		{
			root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The window is resized only once root is at least half the screen tall (960 of
				// 1920 pixels). Shorter content keeps the wrapped height, and the listener stays
				// registered until a later layout reaches that height.
				if (root.getHeight()>=height/2)
				{
					setWindow();
					// Removing itself makes the resize happen once per show().
					root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		};
		root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

	}

	public void showFooterView(boolean isshow)
	{
		isShowFooterView = isshow;
	}

	public void showHeaderView(boolean isshow)
	{
		isShowHeaderView = isshow;
	}

	public void showHeaderLine(boolean isshow)
	{
		isShowHeaderLine = isshow;
	}

	@Override
	public void show()
	{
		// super.show() runs onCreate the first time, which creates header, headerLine and
		// footerView before the visibility calls below use them.
		super.show();
		if (isShowHeaderView)
		{
			header.setVisibility(View.VISIBLE);
			if (isShowHeaderLine)
			{
				headerLine.setVisibility(View.VISIBLE);
			} else
			{
				headerLine.setVisibility(View.GONE);
			}
		} else
		{
			header.setVisibility(View.GONE);
		}
		footerView.setVisibility(isShowFooterView ? View.VISIBLE : View.GONE);
		setContent();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position is the index into content, which getItemId also returns as the id.
		contentListener.onClick(SingleChoiceDialog.this, position);
		dismiss();
	}

	private class ListAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		public ListAdapter()
		{
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount()
		{
			return content.length;
		}

		@Override
		public Object getItem(int position)
		{
			return content[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Rows are reused through the ViewHolder kept in the view's tag, so each bind only
			// resets the text.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_dialog_single_choice, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(content[position]);
			return convertView;
		}

		final class ViewHolder
		{
			private TextView text;

			public ViewHolder(View v)
			{
				text = (TextView) v.findViewById(R.id.item_single_dialog_text);
			}
		}
	}
}
