/*
 * Shows the user's past avatars in a grid, loaded from the server when the screen opens and again
 * when the retry prompt is tapped. The top-right button toggles an edit mode that reveals a delete
 * bar. Delete gathers the ids of the selected items into a JSON array and posts it. On success,
 * the grid keeps only the unselected items. If a deleted avatar's file name matches the stored
 * current picture, the stored value is cleared and a local broadcast is sent. The fetch carries a
 * tag so onDestroy can cancel it.
 */
package com.fenrevan.finaassistant.ui.userimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.ui.userimage.adapter.HistoryHeadAdapter;
import com.fenrevan.finaassistant.ui.userimage.bean.GetAvatar;
import com.fenrevan.finaassistant.ui.userimage.bean.HistoryHead;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;

public class HistoryHeadActivity extends BaseActivity implements
View.OnClickListener {

	private TextView title, right;
	private ImageView back;
	private View bottom;
	private TextView delete;
	private GridView gridView;
	private View loading, empty;
	private TextView emptyText;
	private HistoryHeadAdapter adapter;
	private List<GetAvatar.Avatar> lists = new ArrayList<GetAvatar.Avatar>();
	/**
	 * Tag passed with the list fetch so that onDestroy can cancel exactly that request.
	 */
	private static final String HISTORY = "HistoryHeadActivity.HISTORY";
	private String userPicture = "";
	/**
	 * Set by DeleteImage when any selected avatar has the same file name as the stored current
	 * picture; read later by the delete success callback.
	 */
	private boolean flag = false;

	/**
	 * True while the delete bar is shown; flipped by the top-right button and by the back key.
	 */
	public boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_history_head);
		initView();
		getData();
	}



	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			HistoryHead head = GsonUtils.jsonToBean(t, HistoryHead.class);
			// The list is replaced only when the response holds at least one avatar, so an empty
			// or missing Data leaves any earlier items on screen.
			if (null != head.Data && head.Data.size() > 0) {
				if (lists.size() > 0) {
					lists.clear();
				}
				lists = head.Data;
				adapter.setList(lists);
				adapter.notifyDataSetChanged();

			}

			// With nothing to show, the prompt is disabled, so tapping it does not retry, and the
			// edit button stays hidden.
			if (lists.size() == 0) {
				empty.setVisibility(View.VISIBLE);
				emptyText.setText("暂无历史头像");
				emptyText.setEnabled(false);
				right.setVisibility(View.GONE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
			loading.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// With an empty grid, the prompt becomes an enabled retry target handled in onClick.
			// Otherwise a toast is shown and the existing items stay visible.
			if (lists.size() == 0) {
				empty.setVisibility(View.VISIBLE);
				emptyText.setText("获取数据失败，点我重新获取");
				emptyText.setEnabled(true);
			} else {
				PromptManager.showToast(HistoryHeadActivity.this,
						R.string.fail_message);
			}
			loading.setVisibility(View.GONE);
		}
	};

	private void getData() {
		okHttp.get(ConstantValues.uri.GETUSERAVATARLIST, HISTORY, okCallback);
	}

	private void initView() {

		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(R.id.tv_top_right);
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9),
				DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		right.setVisibility(View.VISIBLE);
		title.setText("历史头像");
		right.setText("编辑");

		bottom = findViewById(R.id.history_head_ll_bottom);
		delete = (TextView) findViewById(R.id.history_head_tv_delete);
		gridView = (GridView) findViewById(R.id.history_head_gv);

		loading = findViewById(R.id.view_loading);
		empty = findViewById(R.id.layout_prompt_empty);
		emptyText = (TextView) findViewById(R.id.tv_prompt_empty_text);

		right.setOnClickListener(this);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		emptyText.setOnClickListener(this);

		adapter = new HistoryHeadAdapter(this);

		adapter.setList(lists);
		gridView.setAdapter(adapter);
		// Hidden until a response proves there is at least one avatar to edit.
		right.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only reachable while the prompt is enabled, which happens after a failed fetch with an
		// empty grid.
		case R.id.tv_prompt_empty_text:
			loading.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			getData();
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.history_head_tv_delete:
			DeleteImage();
			break;
		case R.id.tv_top_right:// 编辑
			isEdit = isEdit ? false : true;
			setEdit(isEdit);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes two passes over the adapter's items: one to collect the selected ids, and one below to
	 * keep the items that survive the delete.
	 */
	private void DeleteImage() {
		flag = false;
		JSONArray array = new JSONArray();
		for (int i = 0; i < adapter.lists.size(); i++) {
			if (adapter.lists.get(i).isSelect) {
				array.put(adapter.lists.get(i).UserAvatarId);
				userPicture = Preferences.getString(HistoryHeadActivity.this, "UserInfo", "USERPICTURE", "");
				if (!userPicture.equals("")) {
					// Compares only the last path segment, slash included. For example,
					// ".../u/5/a.png" gives "/a.png". An avatar URL with no slash is compared
					// whole, because of the Math.max.
					String curName = userPicture.substring(userPicture.lastIndexOf("/"));
                    String avatarUrl = adapter.lists.get(i).AvatarUrl;
                    String delName = avatarUrl.substring(Math.max(0, avatarUrl.lastIndexOf("/")));
                    if (curName.equals(delName)) {
                    	flag = true;
                    }
				}
			}

		}



		// Nothing was selected, so no request is sent and the progress dialog is never opened.
		if (array.length() == 0) {
			PromptManager.showToast(this, "请选择您要删除的头像");

		} else {
			PromptManager.showProgressNoCancleDialog(this, null, "正在删除中...");
			// Built before the request so the success callback can swap in the remaining items
			// without walking the list again.
			final List<GetAvatar.Avatar> notSelect = new ArrayList<GetAvatar.Avatar>();
			for (int i = 0; i < adapter.lists.size(); i++) {
				if (!adapter.lists.get(i).isSelect) {
					notSelect.add(adapter.lists.get(i));
				}
			}
			// Sends the ids as a JSON array such as [3,7], using tag 0 rather than HISTORY, so
			// onDestroy does not cancel it.
			okHttp.postJson(ConstantValues.uri.DELETEUSERAVATARS, array.toString(), 0,
					new OkStringCallBack(this) {
						
						@Override
						public void onResponse(Object tag, Response response, String t) {
							ResultInfo info = GsonUtils.jsonToBean(t, ResultInfo.class);
							
							if (info.Status) {
								PromptManager.showToast(HistoryHeadActivity.this,
										"删除成功");
								// Leaving edit mode through setEdit clears any leftover selection,
								// refreshes the grid, and shows the empty prompt if no avatars
								// remain.
								lists = notSelect;
								adapter.setList(lists);
								isEdit = false;
								setEdit(isEdit);
								
								// The current picture was among those deleted, so the stored value
								// is blanked and listeners of this action are told the head image
								// changed.
								if (flag) {
									Preferences.putString(HistoryHeadActivity.this, "UserInfo", "USERPICTURE", "");
									Intent intent = new Intent("com.fenrevan.finaassistant.set.headimage");
									LocalBroadcastManager.getInstance(HistoryHeadActivity.this).sendBroadcast(intent);
									
								}
								
							}else {
								PromptManager.showToast(HistoryHeadActivity.this, info.Message);
							}
							
							// Closed on both success and server-reported failure, after the toast.
							PromptManager.closeProgressDialog();
						}
						
						@Override
						public void onFailure(Object tag, IOException e) {
							PromptManager.closeProgressDialog();
							PromptManager.showToast(HistoryHeadActivity.this, "删除失败");
						}
					});
		}
	}

	/**
	 * Toggles the back arrow, the button label and the delete bar. Leaving edit mode also
	 * unselects every item.
	 */
	public void setEdit(boolean isEdit) {
		if (isEdit) {
			back.setVisibility(View.GONE);
			right.setText("取消");
			bottom.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.VISIBLE);
			right.setText("编辑");
			bottom.setVisibility(View.GONE);
			for (int i = 0; i < adapter.lists.size(); i++) {
				if (adapter.lists.get(i).isSelect) {
					adapter.lists.get(i).isSelect = false;
				}
			}
		}
		adapter.notifyDataSetChanged();

		// Runs in both modes, so an empty list always ends with the disabled empty prompt and no
		// edit button.
		if (adapter.lists.size() == 0) {
			empty.setVisibility(View.VISIBLE);
			emptyText.setText("暂无历史头像");
			emptyText.setEnabled(false);
			right.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// While editing, the back key only leaves edit mode; a second press finishes the activity.
		if (isEdit) {
			isEdit= isEdit? false:true;
			setEdit(isEdit);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		okHttp.cancelTag(HISTORY);
		super.onDestroy();
	}


}
