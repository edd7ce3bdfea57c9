/*
 * Drives the co-borrower and guarantor tab of a personal archive screen: it loads the people
 * linked to a customer or credit application, shows one header chip per person, and edits the
 * selected person in a form of generated rows. Four GET requests (people list, field template,
 * occupation list, history people) report through one tagged callback. handlerDate builds the UI
 * only once every request has finished. The datas list and the ll_header children are kept aligned
 * by index, and curHeader names the entry shown in ll_content. Saving posts the form with tag 11,
 * and deleting posts with tag 14; each reply updates the list, the headers and the history list.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesSelectBorrowManActivity;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.bean.BorrowManResult;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.Occupation;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalBorrowMan;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.ui.archives.bean.Template.Field;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 个人档案-共借人
 *
 */
public class ArchivesPersonalBorrowtManFragment extends BaseArchivesFragment {

	/**
	 * Shown by handlerDate when any load fails; tapping it re-sends only the failed requests.
	 */
	private TextView refresh;

	private View rootView;
	private ImageView addBorrowMan;
	private HorizontalScrollView hsl_scroll;
	private LinearLayout ll_header;
	private ScrollView sl_content;
	private LinearLayout ll_content;
	/**
	 * Loading indicator, hidden once every request has finished, whether it succeeded or failed.
	 */
	private View loading;

	/**
	 * Gates the ID-card history lookup in the text watcher; loadContentData sets it to false while
	 * it fills the rows, so text set by code does not open the import dialog.
	 */
	private boolean isCover = true;
	private Context context;
	/**
	 * Index of the selected person, into both datas and ll_header.
	 */
	private int curHeader;
	/**
	 * People shown as header chips, in the same order as the ll_header children. An entry with an
	 * empty CreditBorrowGuarantManId has not been saved on the server yet.
	 */
	private List<PersonalBorrowMan> datas = new ArrayList<>();
	/**
	 * Row last tapped; the address picker result in onActivityResult is written into it.
	 */
	private EditText curText;
	/**
	 * Index sent in the pending delete request, read back when the tag 14 reply arrives.
	 */
	private int curDeleteIndex;
	/**
	 * Raw people list from the tag 10 reply; handlerDate copies it into datas and then clears it.
	 */
	private PersonalBorrowMan[] mans;
	/**
	 * Field-name-to-value map of the selected person, built in loadContentData and reused by
	 * onSavaClick as the base of the form it posts.
	 */
	private Map<String, String> dataMap;
	/**
	 * Parallel arrays built from the occupation reply: position j holds the id and the display
	 * name of the same occupation.
	 */
	private String[] occupationName;
	private String[] occupationId;
	private Occupation[] occupation;
	/**
	 * Template fields from the tag 13 reply; in post-loan mode only rows whose key appears here
	 * are shown.
	 */
	private List<Field> fields;// 模板

	private String customerPersonInfoId;
	private String creditApplicationId;
	/**
	 * Request id: the credit application id when one was passed in, otherwise the customer person
	 * info id.
	 */
	private String id;// 客户为customerPersonInfoId，贷后为creditApplicationId
	/**
	 * True when no credit application id was given; in this mode the template and history requests
	 * are skipped.
	 */
	private boolean isCustomer;
	private View rl_bottom;
	private Button save;
	/**
	 * Previously entered people, offered for import when a typed ID card matches. Saving removes
	 * the match, and a server delete adds the deleted person.
	 */
	private List<PersonalBorrowMan> historyMans = new ArrayList<PersonalBorrowMan>();
	/**
	 * Load states shared by the four GET requests: 0 while pending, 1 on success, -1 on failure.
	 */
	private int isDataOk;
	private LayoutInflater inflater;
	private int isConfigOk;
	private int isOccupationOk;
	private int isHistoryOk;

	/**
	 * Single callback for every request; the int tag passed with each call picks the branch: 10
	 * people list, 13 template, 11 save, 18 occupations, 14 delete, 15 history.
	 */
	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@SuppressWarnings("static-access")
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// The tag is always passed as an Integer by the calls in this class, so the cast and
			// unboxing hold.
			int itag = (Integer) tag;
			/* 解析共借人列表 */
			if (itag == 10) {
				isDataOk = 1;
				// Sets the flag before parsing; handlerDate builds the view only once all four
				// flags are non-zero.
				mans = GsonUtils.jsonToBean(t, PersonalBorrowMan[].class);
				handlerDate();

			} else if (itag == 13) {
				isConfigOk = 1;
				Template template = GsonUtils.jsonToBean(t, Template.class);
				// A template that cannot be parsed is treated as a failed load, so the refresh
				// action appears.
				if (template == null) {
					onFailure(tag, null);
					return;
				}
				fields = template.getFields();
				handlerDate();
			} else if (itag == 11) {
				BorrowManResult result = GsonUtils.jsonToBean(t,
						BorrowManResult.class);
				// On success the server's copy of the person replaces the edited entry in the same
				// position.
				if (result.Status) {
					PromptManager.showToast(context, "共借人或担保人信息保存成功");
					PersonalBorrowMan man = result.Result;

					// The saved ID card is no longer offered as history.
					replaceHistory(man);
					// Replaces the list entry and its header view at the same index, so the two
					// stay aligned; then it reselects and redraws that entry.
					datas.remove(curHeader);
					ll_header.removeViewAt(curHeader);
					datas.add(curHeader, man);
					LayoutInflater inflater = LayoutInflater.from(context);
					addheaderView(inflater, curHeader, true);
					updateHeaderViewBG(curHeader);
					loadContentData(curHeader);

					// Marks the activity result as changed, so the caller can reload.
					getActivity().setResult(getActivity().RESULT_OK);
				} else {
					showMessageDialog(context, result.Message);
				}
				// Closes the progress dialog opened by onSavaClick, whether the save succeeded or
				// not.
				PromptManager.closeProgressDialog();
			} else if (itag == 18) {
				occupation = GsonUtils.jsonToBean(t, Occupation[].class);
				isOccupationOk = 1;
				handlerDate();
			} else if (itag == 14) {
				SavaResult result = GsonUtils.jsonToBean(t, SavaResult.class);
				if (result.Status) {
					// The deleted person is kept in history so it can be imported again later.
					addHistoryMan(datas.get(curDeleteIndex));

					// If the shown entry was deleted, the first remaining entry is selected. If
					// none remain, a blank entry is added so the form is never empty.
					if (curHeader == curDeleteIndex) {// 当前项即为删除项
						datas.remove(curDeleteIndex);
						ll_header.removeViewAt(curDeleteIndex);
						if (datas.size() > 0) {
							// Header tags must be renumbered after a removal, because click
							// handlers read the index from the tag.
							curHeader = 0;
							synchronousHeaderId();
							updateHeaderViewBG(0);
							loadContentData(0);
						} else {
							curHeader = 0;
							datas.add(new PersonalBorrowMan());
							addheaderView(inflater, 0, true);
							updateHeaderViewBG(0);
							loadContentData(0);
						}
					} else {
						// Removing an entry before the selected one shifts the selection down by
						// one. For example, with curHeader 3 and curDeleteIndex 1, curHeader
						// becomes 2.
						if (curDeleteIndex < curHeader) {// 删除项在当前项之前
							curHeader -= 1;
						}
						datas.remove(curDeleteIndex);
						ll_header.removeViewAt(curDeleteIndex);
						// Renumbers the header tags for the remaining entries.
						synchronousHeaderId();// 同步项数据
					}
					getActivity().setResult(getActivity().RESULT_OK);
				} else {
					showMessageDialog(context, result.Message);
				}
				PromptManager.closeProgressDialog();
			} else if (itag == 15) {
				PersonalBorrowMan[] mans = GsonUtils.jsonToBean(t,
						PersonalBorrowMan[].class);
				// Appends the history entries; a null or empty reply still counts as a successful
				// load.
				if (mans != null && mans.length > 0) {
					for (PersonalBorrowMan man : mans) {
						historyMans.add(man);
					}
				}
				isHistoryOk = 1;
				handlerDate();
			}

		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// For the four GET requests a failure sets the flag to -1 and lets handlerDate show
			// the refresh action. The save and delete failures only show a toast and close the
			// progress dialog.
			int itag = (Integer) tag;
			if (itag == 10) {
				isDataOk = -1;
				handlerDate();
			} else if (itag == 13) {
				isConfigOk = -1;
				handlerDate();
			} else if (itag == 11) {
				PromptManager.showToast(getActivity(), "保存失败，请稍后重试");
				PromptManager.closeProgressDialog();
			} else if (itag == 18) {
				isOccupationOk = -1;
				handlerDate();
			} else if (itag == 14) {
				PromptManager.showToast(getActivity(), "删除失败，请稍后重试");
				PromptManager.closeProgressDialog();
			} else if (itag == 15) {
				isHistoryOk = -1;
				handlerDate();
			}
		}

	};

	/**
	 * Removes the first history entry whose ID card matches the saved person. Returning right
	 * after the removal ends the for-each loop before it reads the changed list again. A person
	 * with an empty ID card leaves the history unchanged.
	 */
	private void replaceHistory(PersonalBorrowMan man) {
		if (StringUtil.isNotEmpty(man.IDCard)) {
			for (PersonalBorrowMan p : historyMans) {
				if (man.IDCard.equals(p.IDCard)) {
					historyMans.remove(p);
					return;
				}
			}
		}
	}

	/**
	 * Adds a copy of the person to history unless an entry with the same CreditBorrowGuarantManId
	 * is already there. The copy keeps the history entry separate from the object in datas.
	 */
	private void addHistoryMan(PersonalBorrowMan newMan) {
		boolean isAdd = true;
		for (PersonalBorrowMan man : historyMans) {
			if (man.CreditBorrowGuarantManId
					.equals(newMan.CreditBorrowGuarantManId)) {
				isAdd = false;
				break;
			}
		}
		if (isAdd) {
			PersonalBorrowMan m = copyObject(newMan);
			historyMans.add(m);
		}
	}

	/**
	 * Called after every GET reply. It returns while any flag is still 0, shows refresh if any
	 * flag is -1, and otherwise builds the list, the occupation arrays, the rows and the headers.
	 */
	private synchronized void handlerDate() {
		if (isDataOk == 0 || isConfigOk == 0 || isOccupationOk == 0
				|| isHistoryOk == 0) {
			return;
		} else {
			int length = 0;
			if (isDataOk == -1 || isConfigOk == -1 || isOccupationOk == -1
					|| isHistoryOk == -1) {// 存在失败的项
				refresh.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				return;
			} else {
				// Rebuilds datas from the reply; an empty or missing list gets one blank person so
				// there is always an entry to edit.
				datas.clear();
				loading.setVisibility(View.GONE);
				if (mans != null && mans.length > 0) {
					for (PersonalBorrowMan man : mans) {
						datas.add(man);
					}
				} else {
					datas.add(new PersonalBorrowMan());// 空白项
				}

				// Splits the occupation objects into the id and name arrays used by the occupation
				// picker and by loadContentData.
				length = occupation.length;
				occupationId = new String[length];
				occupationName = new String[length];
				for (int i = 0; i < length; i++) {
					occupationId[i] = occupation[i].OccupationId;
					occupationName[i] = occupation[i].OccupationName;
				}
				// Drops the raw replies; they are no longer needed once copied.
				occupation = null;
				mans = null;
				// The rows must exist before showheader calls loadContentData, which fills the
				// existing ll_content children.
				loadContentView();
				showheader();
			}
		}
	}

	/**
	 * Keeps the inflater for later header inserts, then wires views, starts the requests and adds
	 * the layout listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fg_archivespersonalborrowman,
				container, false);
		context = getActivity();
		this.inflater = inflater;
		initView();
		initData();
		initListener();
		return rootView;
	}

	/**
	 * Hides the bottom save bar while the root view's bottom edge moves up and shows it again when
	 * the edge moves down. Zero values from the first layout pass are ignored.
	 */
	private void initListener() {
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (bottom != 0 && oldBottom != 0 && oldBottom != bottom) {
					if (bottom < oldBottom) {
						rl_bottom.setVisibility(View.INVISIBLE);
					} else {
						rl_bottom.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Looks up the views and hides the host activity's own save button, so only this tab's bottom
	 * button saves. The save and add views send their clicks to this fragment's onClick.
	 */
	private void initView() {
		addBorrowMan = (ImageView) rootView.findViewById(R.id.tv_add);
		hsl_scroll = (HorizontalScrollView) rootView
				.findViewById(R.id.hsl_borrow);
		ll_header = (LinearLayout) rootView.findViewById(R.id.ll_borrow_header);
		sl_content = (ScrollView) rootView
				.findViewById(R.id.sl_borrowment_conent);
		ll_content = (LinearLayout) rootView
				.findViewById(R.id.ll_borrowmen_content);
		refresh = (TextView) rootView.findViewById(R.id.tv_borrow_refresh);
		loading = rootView.findViewById(R.id.view_loading);
		save = (Button) rootView.findViewById(R.id.btn_bottom);
		rl_bottom = rootView.findViewById(R.id.rl_bottom);

		((ArchivesInfoActivity) getActivity()).save.setVisibility(View.GONE);

		save.setOnClickListener(this);

		addBorrowMan.setOnClickListener(this);
		// Re-sends only the requests whose flag is -1. Each get method resets its flag to 0, so
		// handlerDate waits again for those replies.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				if (isDataOk == -1) {
					getBasicInfo();
				}

				if (isConfigOk == -1) {
					getConfig();
				}
				if (isOccupationOk == -1) {
					getBorrowManOccupation();
				}
				if (isHistoryOk == -1) {
					getHistoryData();
				}
			}
		});
	}

	/**
	 * Chooses the mode from the arguments: a non-empty credit application id means post-loan mode,
	 * otherwise customer mode.
	 */
	private void initData() {
		Bundle arguments = getArguments();
		customerPersonInfoId = arguments.getString("CustomerPersonInfoId");
		creditApplicationId = arguments.getString("CreditApplicationId");
		if (StringUtil.isNotEmpty(creditApplicationId)) {// 贷后
			id = creditApplicationId;
			isCustomer = false;
		} else {
			id = customerPersonInfoId;
			isCustomer = true;
		}

		getBasicInfo();
		getBorrowManOccupation();

		// Customer mode needs no template or history, so those flags are set to 1 directly;
		// otherwise handlerDate would wait for them forever.
		if (!isCustomer) {
			getConfig();
			getHistoryData();
		} else {
			isConfigOk = 1;
			isHistoryOk = 1;
		}
	}

	@Override
	protected void getBasicInfo() {
		// Fetches the people for the current id and mode; the reply arrives with tag 10.
		isDataOk = 0;
		okHttp.get(ConstantValues.uri.getArchivesPersonalBorrowManUri(id,
				isCustomer), 10, okCallback);

	}

	@Override
	protected void getConfig() {
		// Fetches the field template for the credit borrow guarantor record; the reply arrives
		// with tag 13.
		isConfigOk = 0;
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id,
				"CreditBorrowGuarantMan"), 13,
				okCallback);
	}

	/**
	 * 共借人职业列表
	 */
	private void getBorrowManOccupation() {
		// Resets the flag, then requests the occupation list (tag 18).
		isOccupationOk = 0;
		okHttp.get(ConstantValues.uri.BORROWMANOCCUPATION,
				18, okCallback);
	}

	/**
	 * 历史共借人或担保人信息
	 */
	private void getHistoryData() {
		// Resets the flag, then requests history people for the credit application (tag 15).
		isHistoryOk = 0;
		okHttp.get(ConstantValues.uri.GETHISTORYBORROWMAN + creditApplicationId, 15, okCallback);
	}

	/**
	 * 显示头部文件
	 */
	private void showheader() {
		// Rebuilds every header chip from datas in order and selects the first one.
		ll_header.removeAllViews();
		int size = datas.size();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < size; i++) {
			addheaderView(inflater, i, false);
		}
		curHeader = 0;
		updateHeaderViewBG(0);
		loadContentData(0);
	}

	/**
	 * The id parameter is a position in datas. Both the chip and its delete icon carry it as a
	 * tag, and passing true inserts the view at that position instead of appending it. Type "1"
	 * shows the co-borrower label; any other value, including none, shows the guarantor label.
	 */
	private void addheaderView(LayoutInflater inflater, int id, boolean idToInsert) {// 添加头部文件
		View view = inflater.inflate(R.layout.view_borrow_man, null);
		View header = view.findViewById(R.id.rl_borrow_header);
		ImageView delete = (ImageView) view
				.findViewById(R.id.iv_borrow_Delete);
		TextView name = (TextView) view.findViewById(R.id.tv_borrow_name);
		TextView type = (TextView) view.findViewById(R.id.tv_borrow_type);
		header.setTag(id);
		delete.setTag(id);

		header.setOnClickListener(this);
		delete.setOnClickListener(this);
		name.setText(datas.get(id).UserName);
		type.setText("1".equals(datas.get(id).Type) ? "共借人" : "担保人");
		type.setTextColor("1".equals(datas.get(id).Type) ? Color
				.parseColor("#7ad331") : Color.parseColor("#febe10"));

		if (idToInsert) {
			ll_header.addView(view, id);// 插入到指定位置
		} else {
			ll_header.addView(view);
		}
	}

	/**
	 * 同步数据
	 */
	private void synchronousHeaderId() {
		// Sets each chip's tags to its current position after an insert or removal. For example,
		// after index 1 of three chips is removed, the chip formerly at 2 gets tag 1.
		int length = ll_header.getChildCount();
		for (int i = 0; i < length; i++) {
			View view = ll_header.getChildAt(i);
			View header = view.findViewById(R.id.rl_borrow_header);
			ImageView delete = (ImageView) view
					.findViewById(R.id.iv_borrow_Delete);
			header.setTag(i);
			delete.setTag(i);
		}
	}

	/**
	 * 更新头部文件背景颜色
	 * 
	 * @param index
	 */
	private void updateHeaderViewBG(int index) {
		// Colours the selected chip by its person's Type and greys all others. The index is also
		// stored under the borrow_select tag on the selected chip.
		int count = ll_header.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = ll_header.getChildAt(i);
			TextView type = (TextView) view.findViewById(R.id.tv_borrow_type);
			View header = view.findViewById(R.id.rl_borrow_header);
			if (i == index) {
				header.setBackgroundResource("1".equals(datas.get(index).Type) ? R.drawable.ic_borrow_topbg_green
						: R.drawable.ic_borrow_topbg_yellow);
				type.setTextColor("1".equals(datas.get(index).Type) ? Color
						.parseColor("#7ad331") : Color.parseColor("#febe10"));
				header.setTag(R.id.borrow_select, index);
			} else {
				header.setBackgroundResource(R.drawable.ic_borrow_topbg_gray);
				type.setTextColor(Color.parseColor("#CCCCCC"));
			}
		}
	}

	/**
	 * 加载内容布局
	 */
	private void loadContentView() {
		// Builds one row per entry of the name array and maps each row to a data key. Rows 0 and 1
		// both map to keys[0], the Type field. Rows 2 to 16 map to keys[i - 1]; for example, row 5
		// uses keys[4]. Rows 17 to 22 use fixed keys. A row's view id is its row number, which
		// setOnItemClick relies on.
		String[] keyNames = context.getResources().getStringArray(
				R.array.ArchivesPersonalBorrowMenName);
		String[] keys = context.getResources().getStringArray(
				R.array.ArchivesPersonalBorrowMenKey);

		Map<String, Field> maps = new HashMap<>();
		// Indexes the template fields by field name; entries without a name cannot be matched and
		// are skipped.
		if (!isCustomer) {
			if (fields != null && fields.size() > 0) {

				int length = fields.size();
				for (int i = 0; i < length; i++) {
					Field field = fields.get(i);
					if (StringUtil.isNotEmpty(field.getFieldName())) {
						maps.put(field.getFieldName(), field);
					}
				}
			}
		}

		int nameLength = keyNames.length;
		View rootView, space;
		ImageView flagView, arrowView;
		TextView keyView, unitView;
		EditText valueView;
		String fieldKey;
		// The rows are built once per load; loadContentData only refills them when another person
		// is selected.
		ll_content.removeAllViews();
		for (int i = 0; i < nameLength; i++) {
			rootView = inflater.inflate(R.layout.item_sv_base_archives_space,
					null);
			flagView = (ImageView) rootView
					.findViewById(R.id.iv_item_base_rechives_flag);
			keyView = (TextView) rootView
					.findViewById(R.id.tv_item_base_archives_key);
			valueView = (EditText) rootView
					.findViewById(R.id.tv_item_base_archives_value);
			unitView = (TextView) rootView
					.findViewById(R.id.tv_item_base_archives_unit);
			arrowView = (ImageView) rootView
					.findViewById(R.id.iv_item_base_archives_arrow);
			space = rootView.findViewById(R.id.view_archives_space);

			keyView.setText(keyNames[i]);
			// The string tag marks the row kind: "true" for picker rows, "false" for typed rows.
			// checkRegular validates only "false" rows.
			valueView.setTag("false");
			// Rows 0 and 1 are the two Type options, shown side by side with their arrows; both
			// are picker rows.
			if (i == 0 || i == 1) {
				fieldKey = keys[0];
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView
						.getLayoutParams();
				lp.rightMargin = DensityUtil.dip2px(context, 20);
				if (i == 0) {
					arrowView.setImageResource(R.drawable.ic_borrow_selec_yellow);
				} else {
					arrowView.setImageResource(R.drawable.ic_borrow_selec_gray);
				}
				valueView.setTag("true");
			} else if (i < 17) {
				// A gap is shown above rows 2 and 15, and above rows 17, 19 and 21, to group the
				// fields.
				if (i == 2 || i == 15) {
					space.setVisibility(View.VISIBLE);
					space.setBackgroundColor(Color.parseColor("#f0f3f5"));
				}
				// Rows 10, 12, 15 and 16 open pickers; the other rows in this range are typed
				// text.
				if (i == 10 || i == 12 || i == 15 || i == 16) {
					valueView.setHint("请选择");
					valueView.setTag("true");
				} else {
					arrowView.setVisibility(View.INVISIBLE);
					if (i == 14) {// 收入
						unitView.setText("元");
						// Row 14 is income: decimal numeric input with a currency unit label.
						valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) unitView
								.getLayoutParams();
						lp.rightMargin = DensityUtil.dip2px(context, 10);
					} else if (i == 4 || i == 6) {
						valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					valueView.setHint("请填写");
				}
				fieldKey = keys[i - 1];
			} else if (i == 17) {
				fieldKey = "LivingProvince";
				space.setVisibility(View.VISIBLE);
				space.setBackgroundColor(Color.parseColor("#f0f3f5"));
				valueView.setHint("请选择");
				valueView.setTag("true");
			} else if (i == 18) {
				fieldKey = "LivingAddress";
				arrowView.setVisibility(View.INVISIBLE);
				valueView.setHint("请填写");
			} else if (i == 19) {
				fieldKey = "WorkProvince";
				space.setVisibility(View.VISIBLE);
				space.setBackgroundColor(Color.parseColor("#f0f3f5"));
				valueView.setHint("请选择");
				valueView.setTag("true");
			} else if (i == 20) {
				fieldKey = "WorkAddress";
				arrowView.setVisibility(View.INVISIBLE);
				valueView.setHint("请填写");
			} else if (i == 21) {
				fieldKey = "RelationshipWithMe";
				space.setVisibility(View.VISIBLE);
				space.setBackgroundColor(Color.parseColor("#f0f3f5"));
				valueView.setHint("请选择");
				valueView.setTag("true");
			} else {
				fieldKey = "LivingSituation";
				valueView.setHint("请选择");
				valueView.setTag("true");
			}

			// In post-loan mode a row whose key is not in the template is skipped, so the children
			// of ll_content may be fewer than the names. A required template field shows the flag
			// icon.
			if (!isCustomer) {
				Field field = maps.get(fieldKey);
				if (field == null) {// 未启用
					continue;
				} else {
					if (field.isFlagRequired()) {// 必填
						flagView.setVisibility(View.VISIBLE);
					}
				}
			}
			// The key tag is what loadContentData reads to pick this row's value from the person
			// map.
			rootView.setTag(fieldKey);
			rootView.setId(i);
			ll_content.addView(rootView);
		}
	}

	/**
	 * Fills every row from the person at index and rebuilds dataList with one Element per row.
	 * Each Element holds the key, label, value, raw value and required flag, and the Element is
	 * stored on the row's EditText under the borrow_ele tag.
	 */
	private void loadContentData(int index) {
		isCover = false;

		// dataList belongs to the base class; it is cleared so it describes only the person now
		// shown.
		dataList.clear();
		ll_content.setVisibility(View.VISIBLE);
		// Converts the person to a field-name map; the form values and the later save both start
		// from it.
		dataMap = CharUtil.objectToMap(datas.get(index));
		int count = ll_content.getChildCount();
		String value;
		for (int i = 0; i < count; i++) {
			final View rootView = ll_content.getChildAt(i);
			final EditText valueView = (EditText) rootView
					.findViewById(R.id.tv_item_base_archives_value);
			ImageView flagView = (ImageView) rootView
					.findViewById(R.id.iv_item_base_rechives_flag);
			final TextView keyView = (TextView) rootView
					.findViewById(R.id.tv_item_base_archives_key);
			ImageView arrowView = (ImageView) rootView
					.findViewById(R.id.iv_item_base_archives_arrow);

			valueView.setTextColor(Color.parseColor("#666666"));
			String fieldKey = (String) rootView.getTag();
			Element ele = new Element();
			ele.setKey(fieldKey);
			ele.setKeyName(keyView.getText().toString());
			ele.setFieldName(fieldKey);
			ele.setFlagRequired(flagView.getVisibility() == View.VISIBLE);
			// Address rows combine province, city and county into one display value. The three
			// parts are kept as child Elements, so the save can send them as separate fields.
			if (fieldKey.equals("LivingProvince")) {// 居住地
				List<Element> childEle = new ArrayList<>();
				Element c1 = new Element("LivingProvince",
						dataMap.get("LivingProvince"));
				Element c2 = new Element("LivingCity",
						dataMap.get("LivingCity"));
				Element c3 = new Element("LivingCourty",
						dataMap.get("LivingCourty"));
				childEle.add(c1);
				childEle.add(c2);
				childEle.add(c3);

				ele.setValue(CharUtil.selectPCC(c1.getValue(), c2.getValue(),
						c3.getValue()));
				ele.setRawValue(ele.getValue());
				valueView.setText(ele.getValue());
				ele.setChildEle(childEle);
			} else if (fieldKey.equals("WorkProvince")) {// 工作地
				List<Element> childEle = new ArrayList<>();
				Element c1 = new Element("WorkProvince",
						dataMap.get("WorkProvince"));
				Element c2 = new Element("WorkCity", dataMap.get("WorkCity"));
				Element c3 = new Element("WorkCourty", dataMap.get("WorkCourty"));
				childEle.add(c1);
				childEle.add(c2);
				childEle.add(c3);

				ele.setValue(CharUtil.selectPCC(c1.getValue(), c2.getValue(),
						c3.getValue()));
				ele.setRawValue(ele.getValue());

				valueView.setText(ele.getValue());
				ele.setChildEle(childEle);
			} else {
				value = dataMap.get(fieldKey);
				ele.setValue(value);
				ele.setRawValue(value);

				// Row 0 is the guarantor option and row 1 the co-borrower option. Row 0 is
				// highlighted when Type is set and not "1", and row 1 when Type is set and not
				// "2".
				if (fieldKey.equals("Type")) {// 1=共借人，2=担保人
					if (rootView.getId() == 0) {
						if (StringUtil.isEmpty(value)) {
							keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							keyView.setTextColor(Color.parseColor("#333333"));
							arrowView
									.setImageResource(R.drawable.ic_borrow_selec_gray);
						} else if ("1".equals(value)) {
							keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							keyView.setTextColor(Color.parseColor("#333333"));
							arrowView
									.setImageResource(R.drawable.ic_borrow_selec_gray);
						} else {
							keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							keyView.setTextColor(Color.parseColor("#febe10"));
							arrowView
									.setImageResource(R.drawable.ic_borrow_selec_yellow);
						}
					} else {
						if (StringUtil.isEmpty(value)) {
							keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							keyView.setTextColor(Color.parseColor("#333333"));
							arrowView
									.setImageResource(R.drawable.ic_borrow_selec_gray);
						} else if ("2".equals(value)) {
							keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							keyView.setTextColor(Color.parseColor("#333333"));
							arrowView
									.setImageResource(R.drawable.ic_borrow_selec_gray);
						} else {
							keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							keyView.setTextColor(Color.parseColor("#7ad331"));
							arrowView
									.setImageResource(R.drawable.ic_borrow_selec_green);
						}
						arrowView
								.setImageResource(StringUtil.isEmpty(value) ? R.drawable.ic_borrow_selec_gray
										: "2".equals(value) ? R.drawable.ic_borrow_selec_gray
												: R.drawable.ic_borrow_selec_green);
					}
				} else if (!fieldKey.equals("DoHaveCar")
						&& !fieldKey.equals("DoHaveHousing")) {// 是否有车 是否有房
					// Salary is shown through CharUtil.FormatFourDecimal; an empty value shows an
					// empty field.
					if (fieldKey.equals("Salary")) {
						valueView
								.setText(StringUtil.isEmpty(value) ? ""
										: CharUtil.FormatFourDecimal(value));
					} else if (fieldKey.equals("OccupationId")) {// 职业
						valueView.setText("");
						if (StringUtil.isNotEmpty(value)) {
							// Looks up the occupation name by id; an id not in the list leaves the
							// field empty.
							int length = occupationName.length;
							for (int j = 0; j < length; j++) {
								if (occupationId[j].equals(value)) {
									valueView.setText(occupationName[j]);
								}
							}
						}
					} else if (fieldKey.equals("LivingSituation")) {// 居住状况，1=自住，2=租用
						// LivingSituation "1" shows own residence; any other non-empty value shows
						// rented.
						valueView.setText(StringUtil.isEmpty(value) ? ""
								: "1".equals(value) ? "自住" : "租用");
					} else {
						value = StringUtil.isEmpty(value) ? "" : value;
						valueView.setText(value);
					}
				} else {
					// Car and housing flags store "true" or another string; "true" shows have and
					// anything else shows have not.
					valueView
							.setText(StringUtil.isEmpty(value) ? ""
									: "true".equals(value) ? "有" : "无");
				}
			}
			// All rows share one click handler; it decides the action from the row id, not from
			// the row's position.
			valueView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setOnItemClick(rootView, valueView);

				}
			});

			// Empty values are stored as an empty string in both value and raw value, so a null
			// from the map is never kept in an Element.
			if (StringUtil.isEmpty(ele.getValue())) {
				ele.setValue("");
				ele.setRawValue("");
			}
			valueView.setTag(R.id.borrow_ele, ele);

			dataList.add(ele);
		}

		// Text set from here on counts as user input for the ID-card lookup.
		isCover = true;
	}

	/**
	 * Acts on a row tap by row id. Rows 0 and 1 switch the Type; picker rows open dialogs or the
	 * address screen; any other row becomes editable.
	 */
	private void setOnItemClick(View rootView, final EditText valueView) {
		int i = rootView.getId();
		// Remembered so the address picker result can be written back into this row.
		curText = valueView;
		// Rows 0 and 1 map to the same Type key, so both Elements get the new value. For example,
		// tapping row 0 sets both to "2" and recolours the current header chip as a guarantor.
		if (i == 0) {// 切换到担保人
			View header = ll_header.getChildAt(curHeader);
			View headerBg = header.findViewById(R.id.rl_borrow_header);
			TextView type = (TextView) header.findViewById(R.id.tv_borrow_type);
			type.setText("担保人");
			type.setTextColor(Color.parseColor("#febe10"));
			headerBg.setBackgroundResource(R.drawable.ic_borrow_topbg_yellow);
			View childAt0 = ll_content.getChildAt(0);
			View childAt1 = ll_content.getChildAt(1);
			ImageView arrowView0 = (ImageView) childAt0
					.findViewById(R.id.iv_item_base_archives_arrow);
			ImageView arrowView1 = (ImageView) childAt1
					.findViewById(R.id.iv_item_base_archives_arrow);
			TextView keyView0 = (TextView) childAt0
					.findViewById(R.id.tv_item_base_archives_key);
			TextView keyView1 = (TextView) childAt1
					.findViewById(R.id.tv_item_base_archives_key);

			EditText valueView0 = (EditText) childAt0
					.findViewById(R.id.tv_item_base_archives_value);
			EditText valueView1 = (EditText) childAt1
					.findViewById(R.id.tv_item_base_archives_value);

			Element ele0 = (Element) valueView0.getTag(R.id.borrow_ele);
			Element ele1 = (Element) valueView1.getTag(R.id.borrow_ele);
			ele0.setValue("2");
			ele1.setValue("2");

			arrowView0.setImageResource(R.drawable.ic_borrow_selec_yellow);
			arrowView1.setImageResource(R.drawable.ic_borrow_selec_gray);
			keyView0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			keyView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			keyView0.setTextColor(Color.parseColor("#febe10"));
			keyView1.setTextColor(Color.parseColor("#333333"));

		} else if (i == 1) {// 切换到共借人
			View header = ll_header.getChildAt(curHeader);
			View headerBg = header.findViewById(R.id.rl_borrow_header);
			TextView type = (TextView) header.findViewById(R.id.tv_borrow_type);
			type.setText("共借人");
			type.setTextColor(Color.parseColor("#7ad331"));
			headerBg.setBackgroundResource(R.drawable.ic_borrow_topbg_green);
			View childAt0 = ll_content.getChildAt(0);
			View childAt1 = ll_content.getChildAt(1);
			ImageView arrowView0 = (ImageView) childAt0
					.findViewById(R.id.iv_item_base_archives_arrow);
			ImageView arrowView1 = (ImageView) childAt1
					.findViewById(R.id.iv_item_base_archives_arrow);
			EditText valueView0 = (EditText) childAt0
					.findViewById(R.id.tv_item_base_archives_value);
			EditText valueView1 = (EditText) childAt1
					.findViewById(R.id.tv_item_base_archives_value);
			TextView keyView0 = (TextView) childAt0
					.findViewById(R.id.tv_item_base_archives_key);
			TextView keyView1 = (TextView) childAt1
					.findViewById(R.id.tv_item_base_archives_key);

			Element ele0 = (Element) valueView0.getTag(R.id.borrow_ele);
			Element ele1 = (Element) valueView1.getTag(R.id.borrow_ele);
			// Mirror of the branch above: both Type Elements become "1" and the chip and rows
			// switch to the co-borrower look.
			ele0.setValue("1");
			ele1.setValue("1");
			arrowView0.setImageResource(R.drawable.ic_borrow_selec_gray);
			arrowView1.setImageResource(R.drawable.ic_borrow_selec_green);
			keyView0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			keyView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			keyView0.setTextColor(Color.parseColor("#333333"));
			keyView1.setTextColor(Color.parseColor("#7ad331"));
		} else if (i == 10) {// 职业
			// The dialog writes the chosen occupation id into the Element and shows its name.
			showSelectStringDialog(occupationName, valueView);
		} else if (i == 15) {// 是否有车
			showSelectBooleanDialog(R.array.DoHave,
					(Element) valueView.getTag(R.id.borrow_ele), valueView);
		} else if (i == 16) {// 是否有房
			showSelectBooleanDialog(R.array.DoHave,
					(Element) valueView.getTag(R.id.borrow_ele), valueView);
		} else if (i == 17 || i == 19) {// 地址
			Intent intent = new Intent(context, CommonActivity.class);
			intent.putExtra("fg_key", CommonActivity.FG_PCC);
			startActivityForResult(intent, 15);
		} else if (i == 12) {// 公司职务
			showSelectStringEditDialog(context,
					R.array.ApplicantPosition, (Element) valueView.getTag(R.id.borrow_ele), valueView, "请输入公司职务");
		} else if (i == 21) {// 与借款人关系
			showSelectStringEditDialog(context,
					R.array.AtionshipWithTheBorrower, (Element) valueView.getTag(R.id.borrow_ele), valueView, "请输入与借款人关系");
		} else if (i == 22) {// 居住情况
			// isAddOne maps the picked position to a one-based code: position 0 stores "1".
			showSelectIntegerDialog(R.array.LivingSituation, true, valueView);
		} else {
			// A text watcher is added only while the field is not yet focusable, so repeated taps
			// do not stack several watchers on one field.
			if (!valueView.isFocusable()) {
				valueView.setFocusable(true);
				valueView.setFocusableInTouchMode(true);
				valueView.requestFocus();
				// Each keystroke updates the row's Element value. Row 2 also updates the header
				// chip's name, and row 3 checks the ID card.
				valueView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						Element e = (Element) valueView
								.getTag(R.id.borrow_ele);
						e.setValue(s.toString());
						if (i == 2) {// name
							TextView name = (TextView) ll_header.getChildAt(
									curHeader).findViewById(R.id.tv_borrow_name);
							name.setText(s.toString());
						}else if(i==3){
							// Only a typed ID card of 15 or 18 characters is looked up in history,
							// and only when the text did not come from loadContentData.
							if(isCover){
								if(s.length()==15||s.length()==18){
									idCardIsHistoryExist(s);
								}
							}
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				showKeyboard(context, valueView);
			}
		}
	}

	/**
	 * Offers import for the first history entry with the same ID card, but only when the selected
	 * person has no server id yet. A person already saved is never overwritten this way.
	 */
	private void idCardIsHistoryExist(CharSequence s) {
		for (PersonalBorrowMan man : historyMans) {
			if (s.toString().equals(man.IDCard)) {
				if(StringUtil.isEmpty(datas.get(curHeader).CreditBorrowGuarantManId)){//存在可导入的资料
					showIsCoverManInfo(man);
					break;
				}
			}
		}	
	}

	/**
	 * 身份证匹配
	 */
	private void showIsCoverManInfo(final PersonalBorrowMan man) {
		// Asks whether to import the matched history person. Yes replaces the selected entry with
		// a copy whose server id is cleared, so saving creates a new record instead of updating
		// the history one.
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage("身份证号已在历史共借人或担保人信息中存在，是否要导入历史信息？")
				.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								PersonalBorrowMan m = copyObject(man);
								m.CreditBorrowGuarantManId = null;
								datas.remove(curHeader);
								ll_header.removeViewAt(curHeader);
								datas.add(curHeader, m);
								addheaderView(inflater, curHeader, true);
								updateHeaderViewBG(curHeader);
								loadContentData(curHeader);
								// After loadContentData every raw value is cleared, so the
								// imported values no longer equal their raw values.
								clearRawValue();
							}
						}).setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 地址选择与历史共借人选择的回调
		// The picker result array is read by position. Positions 0, 2 and 4 are joined for display
		// and become the Element value. Positions 1, 3 and 5 become the three child values sent on
		// save.
		if (requestCode == 15) {
			if (resultCode == getActivity().RESULT_OK) {
				String[] pcc = data.getStringArrayExtra("PCC");
				curText.setText(pcc[0] + pcc[2] + pcc[4]);

				Element ele = (Element) curText.getTag(R.id.borrow_ele);
				ele.setValue(pcc[0] + pcc[2] + pcc[4]);

				List<Element> childEle = ele.getChildEle();
				childEle.get(0).setValue(pcc[1]);
				childEle.get(1).setValue(pcc[3]);
				childEle.get(2).setValue(pcc[5]);
			}
		} else if (requestCode == 19) {
			if (resultCode == getActivity().RESULT_OK) {
				PersonalBorrowMan man = (PersonalBorrowMan) data
						.getSerializableExtra("data");
				// A selected history person goes first. An unsaved first entry is dropped, so it
				// does not sit beside the imported person; a saved first entry is kept and moves
				// down.
				if (StringUtil.isEmpty(datas.get(0).CreditBorrowGuarantManId)) {
					datas.remove(0);
					ll_header.removeViewAt(0);
				}
				curHeader = 0;
				datas.add(0, man);
				addheaderView(inflater, 0, true);
				synchronousHeaderId();
				updateHeaderViewBG(0);
				loadContentData(0);
				clearRawValue();
			}
		}
	}

	/**
	 * 清除原始值
	 */
	private void clearRawValue() {
		// Clears the raw value of every row's Element while keeping the current values.
		int length = dataList.size();
		for (int i = 0; i < length; i++) {
			dataList.get(i).setRawValue("");
		}
	}

	/**
	 * Choosing history opens the selection activity (request code 19). Declining inserts a blank
	 * person at the front, unless the first entry is already an unsaved blank, so repeated taps do
	 * not stack blanks.
	 */
	private void showAddManDialog() {
		PromptManager.showSureDialog(context, "是否选择历史共借人或担保人?", "选择",
				"不选择",

				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context,
								ArchivesSelectBorrowManActivity.class);
						intent.putExtra("applicationId", creditApplicationId);
						startActivityForResult(intent, 19);
						((BaseActivity) context)
								.overridePendingTransition(
										R.anim.enter_bottom,
										R.anim.empty);

					}
				}, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (datas.size() > 0) {
							if (StringUtil.isNotEmpty(datas.get(0).CreditBorrowGuarantManId)) {
								datas.add(0, new PersonalBorrowMan());
								LayoutInflater inflater = LayoutInflater
										.from(context);
								addheaderView(inflater, 0, true);
								synchronousHeaderId();
								curHeader = 0;
								updateHeaderViewBG(0);
								loadContentData(0);
							}
						} else {
							datas.add(0, new PersonalBorrowMan());
							addheaderView(inflater, 0, true);
							synchronousHeaderId();
							curHeader = 0;
							updateHeaderViewBG(0);
							loadContentData(0);
						}
					}
				});

	}

	/**
	 * Shown when adding a person while the form has changes. Not saving drops an unsaved entry, or
	 * reloads a saved one to undo the edits. Saving runs the normal save flow.
	 */
	private void showSaveDialog() {

		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage("是否保存当前共借人或担保人信息")
				.setPositiveButton("不保存",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								// When the last entry is dropped, a blank one is added, so datas
								// and ll_header are never empty.
								if (StringUtil.isEmpty(datas.get(curHeader).CreditBorrowGuarantManId)) {
									datas.remove(curHeader);
									ll_header.removeViewAt(curHeader);
									if (datas.size() > 0) {
										curHeader = 0;
										synchronousHeaderId();
										updateHeaderViewBG(0);
										loadContentData(0);
									} else {
										curHeader = 0;
										datas.add(0, new PersonalBorrowMan());
										addheaderView(inflater, 0, true);
										updateHeaderViewBG(0);
										loadContentData(0);
									}
								} else {
									loadContentData(curHeader);
								}
							}
						})
				.setNegativeButton("保存",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
								onSavaClick();
							}
						});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Routes clicks from the save button, the add icon, header chips and delete icons; chips and
	 * icons carry their datas index as the view tag.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_bottom:
			onSavaClick();
			break;
		case R.id.tv_add:
			if (isItemChange()) {
				showSaveDialog();
			} else {
				showAddManDialog();
			}
			break;
		case R.id.rl_borrow_header:
			int cid = (Integer) v.getTag();
			// Tapping the chip already selected does nothing. With pending changes the user is
			// asked whether to save before switching.
			if (curHeader != cid) {
				if (isItemChange()) {
					showSwitchSaveDialog(cid);
				} else {
					curHeader = cid;
					updateHeaderViewBG(cid);
					loadContentData(cid);
				}
			}
			break;
		case R.id.iv_borrow_Delete:
			final int index = (Integer) v.getTag();
			if (StringUtil.isEmpty(datas.get(index).CreditBorrowGuarantManId)) {// 未保存到服务器
				// The single remaining unsaved entry can be deleted only when it has changes,
				// which clears the form; otherwise deleting is refused.
				if (datas.size() == 1) {
					if (isItemChange()) {
						showDeleteManDialog(index);
					} else {
						showMessageDialog(context, "您不能删除当前的共借人或担保人");
					}
				} else {

					showDeleteManDialog(index);
				}

			} else {
				showDeleteManDialog(index);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 删除
	 * 
	 * @param index
	 */
	private void showDeleteManDialog(final int index) {
		// Confirms the delete. An unsaved entry is removed locally at index 0, where new blank
		// entries are inserted. A saved entry is deleted on the server with tag 14, and the list
		// is updated when the reply arrives.
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage("您确定删除共借人或担保人信息吗？")
				.setPositiveButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton("删除",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();

								if (StringUtil.isEmpty(datas.get(index).CreditBorrowGuarantManId)) {// 新建的项
									datas.remove(0);
									ll_header.removeViewAt(0);
									if (datas.size() > 0) {
										curHeader = 0;
										synchronousHeaderId();
										updateHeaderViewBG(0);
										loadContentData(0);
									} else {
										curHeader = 0;
										datas.add(0, new PersonalBorrowMan());
										addheaderView(inflater, 0, true);
										updateHeaderViewBG(0);
										loadContentData(0);
									}

								} else {
									PromptManager.showProgressDialog(context,
											null, "删除中...");
									// The index is stored because the reply handler needs it to
									// remove the right entry and adjust curHeader.
									curDeleteIndex = index;
									okHttp.post(ConstantValues.uri
											.getBorrowManDeleteUri(
													id,
													datas.get(curDeleteIndex).CreditBorrowGuarantManId,
													isCustomer), null,
											14,
											okCallback);
								}

							}
						});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Asked when switching to the chip at index with pending changes. Saving stays on the current
	 * person.
	 */
	@SuppressWarnings("deprecation")
	private void showSwitchSaveDialog(final int index) {

		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage("是否保存当前共借人或担保人信息")
				.setPositiveButton("不保存",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								if (StringUtil.isEmpty(datas.get(curHeader).CreditBorrowGuarantManId)) {
									// 删除
									datas.remove(curHeader);
									ll_header.removeViewAt(curHeader);
									synchronousHeaderId();
									curHeader = index - 1;
									updateHeaderViewBG(curHeader);
									loadContentData(curHeader);
								} else {
									// For a saved person the chip's name and type labels are
									// restored from the stored data, because the text watcher and
									// the Type rows changed them during editing.
									View view = ll_header.getChildAt(curHeader);
									TextView name = (TextView) view
											.findViewById(R.id.tv_borrow_name);
									TextView type = (TextView) view
											.findViewById(R.id.tv_borrow_type);
									name.setText(datas.get(curHeader).UserName);
									type.setText("1".equals(datas
											.get(curHeader).Type) ? "共借人" : "担保人");
									curHeader = index;
									updateHeaderViewBG(index);
									loadContentData(index);
								}
							}
						})
				.setNegativeButton("保存",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
								onSavaClick();
							}
						});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Saves only when something changed, GlobleParams.ryRegular is set, required fields are filled
	 * (skipped in customer mode) and checkRegular passes. Then it posts the form with tag 11.
	 */
	@Override
	public void onSavaClick() {
		super.onSavaClick();
		if (isItemChange()) {
			if (GlobleParams.ryRegular != null) {
				if (isCustomer || checkMustInfo()) {
					if (checkRegular()) {

						// Copies every Element back into dataMap. For address rows the child
						// values are copied instead of the combined display text, so province,
						// city and county go as separate fields.
						int length = dataList.size();
						for (int i = 0; i < length; i++) {
							Element ele = dataList.get(i);
							if ("LivingProvince".equals(ele.getKey())
									|| "WorkProvince".equals(ele.getKey())) {
								List<Element> childEle = ele.getChildEle();
								for (Element e : childEle) {
									dataMap.put(e.getKey(), e.getValue());
								}
							} else {
								dataMap.put(ele.getKey(), ele.getValue());
							}
						}

						IFormbody.Builder builder = new IFormbody.Builder();
						for (String key : dataMap.keySet()) {
							builder.add(key, dataMap.get(key));
						}
						// The two ids are added last, so they replace any values from the person
						// map with the same keys, assuming the form builder lets a later value
						// replace an earlier one.
						builder.add("CustomerPersonInfoId", customerPersonInfoId);
						builder.add("CreditBorrowGuarantManId",
								datas.get(curHeader).CreditBorrowGuarantManId);
						builder.add("CreditApplicationId", id);

						PromptManager.showProgressDialog(getActivity(), null,"提交中...");
						okHttp.post(ConstantValues.uri.getArchivesSavePersonalBorrowManUri(id,isCustomer), builder.build(),11, okCallback);
					}
				} else {
					showMessageDialog(context, "必填信息未填写，暂不能保存");
				}
			}
		} else {
			PromptManager.showToast(context, "当前信息项未修改");
		}
	}

	/**
	 * The chosen position indexes occupationId and occupationName directly, so items must be the
	 * occupationName array, as in the only call above.
	 */
	public void showSelectStringDialog(String[] items, final EditText text) {
		final SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Element ele = (Element) text.getTag(R.id.borrow_ele);
				ele.setValue(occupationId[which]);
				text.setText(occupationName[which]);

			}
		});
		dialog.show();
	}

	/**
	 * Shows the named string array. For example, with isAddOne true, picking position 1 shows that
	 * item and stores "2" in the Element.
	 */
	public void showSelectIntegerDialog(int itemsId, final boolean isAddOne,
			final EditText text) {
		final String[] items = getActivity().getResources().getStringArray(
				itemsId);
		final SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				text.setText(items[which]);
				int i = isAddOne ? which + 1 : which;
				Element ele = (Element) text.getTag(R.id.borrow_ele);
				ele.setValue(i + "");
			}
		});
		dialog.show();
	}

	/**
	 * 存在未输入项,required = true未输入：false
	 * 
	 * @return
	 */
	public boolean checkMustInfo() {
		// Returns false at the first required Element with an empty value; the log line records
		// each required field it checks.
		boolean isOK = true;
		int length = dataList.size();
		for (int i = 0; i < length; i++) {
			Element ele = dataList.get(i);
			if (ele.isFlagRequired()) {
				Log.i("111", ele.getKeyName());
				if (StringUtil.isEmpty(ele.getValue())) {
					return false;
				}
			}
		}
		return isOK;
	}

	/**
	 * true:正则校验通过，false:正则校验失败
	 * 
	 * @return
	 */
	public boolean checkRegular() {
		// Checks only typed rows with a non-empty value, using the RegularCheck rule selected by
		// 14. The first failure turns the text red, shows a message picked by the field label, and
		// returns false.
		boolean isOk = true;
		int length = ll_content.getChildCount();
		for (int i = 0; i < length; i++) {
			EditText text = (EditText) ll_content.getChildAt(i).findViewById(
					R.id.tv_item_base_archives_value);
			if ("false".equals(text.getTag())) {
				Element ele = (Element) text.getTag(R.id.borrow_ele);
				if (StringUtil.isNotEmpty(ele.getValue())) {// 非空
					if (!RegularCheck.getRegularInstance().check(14, ele)) {// 正则校验
						text.setTextColor(Color.RED);
						String message;
						if (ele.getKeyName().equals("姓名")) {
							message = "共借人或担保人姓名输入错误";
						} else if (ele.getKeyName().equals("身份证号")) {
							message = "身份证为18位字母与数字组合";
						} else if (ele.getKeyName().equals("手机1")) {
							message = "手机号码1输入错误";
						} else if (ele.getKeyName().equals("手机2")) {
							message = "手机号码2输入错误";
						} else if (ele.getKeyName().equals("固话")) {
							message = "固定电话输入错误";
						} else {
							message = ele.getKeyName() + "输入错误";
						}
						showMessageDialog(context, message);
						return false;
					}
				}
			}
		}
		return isOk;
	}

	/**
	 * Builds a new PersonalBorrowMan from the listed fields of the source, so changes to the copy
	 * do not reach the source object.
	 */
	private PersonalBorrowMan copyObject(PersonalBorrowMan newMan) {
		PersonalBorrowMan m = new PersonalBorrowMan();
		m.CompanyName = newMan.CompanyName;
		m.CreditBorrowGuarantManId = newMan.CreditBorrowGuarantManId;
		m.DoHaveCar = newMan.DoHaveCar;
		m.DoHaveHousing = newMan.DoHaveHousing;
		m.Email = newMan.Email;
		m.IDCard = newMan.IDCard;
		m.JobPosition = newMan.JobPosition;
		m.LandlinePhone = newMan.LandlinePhone;
		m.LivingAddress = newMan.LivingAddress;
		m.LivingCity = newMan.LivingCity;
		m.LivingCourty = newMan.LivingCourty;
		m.LivingProvince = newMan.LivingProvince;
		m.LivingSituation = newMan.LivingSituation;
		m.MobilePhone1 = newMan.MobilePhone1;
		m.MobilePhone2 = newMan.MobilePhone2;
		m.OccupationId = newMan.OccupationId;
		m.Salary = newMan.Salary;
		m.Type = newMan.Type;
		m.UserName = newMan.UserName;
		m.WorkAddress = newMan.WorkAddress;
		m.WorkCity = newMan.WorkCity;
		m.WorkCourty = newMan.WorkCourty;
		m.WorkProvince = newMan.WorkProvince;
		m.PhoneServicePwd1 = newMan.PhoneServicePwd1;
		m.PhoneServicePwd2 = newMan.PhoneServicePwd2;
		m.JobDuty = newMan.JobDuty;
		m.RelationshipWithMe = newMan.RelationshipWithMe;
		return m;
	}
	
	/**
	 * Single-button message dialog used for server errors and validation messages; touching
	 * outside also closes it.
	 */
	public void showMessageDialog(Context context, String title) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				context);
		builder.setMessage(title).setPositiveButton("我知道了",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
}
