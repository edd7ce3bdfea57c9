/*
 * Base fragment for archive forms: it holds the Element list shown as rows of a LinearLayout and
 * offers single-choice, free-text and date pickers that write both an Element's value and its
 * EditText. Two rules tie the list to the views: row i of the container matches dataList index i,
 * and the row's EditText has id i. checkRegular relies on both rules, and onDateSet relies on the
 * id rule. setModleConfig trims the list to the fields named by a Template configuration, and
 * checkMustInfo and checkRegular test required and rule-based values before saving. onSavaClick
 * loads the shared validation rules into GlobleParams.ryRegular once and then re-enters itself.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.ui.archives.OnSavaListener;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.RYRegular;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Response;

/**
 * 档案模块基类fragment
 */
public class BaseArchivesFragment extends BaseFragment implements OnSavaListener, DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * The field the date dialog writes to. onDateSet uses its view id as the dataList index, so it
     * must be set to a row's EditText before the dialog returns.
     */
    protected EditText currentValue;
    protected DatePickerDialog dateDialog;
    protected boolean isInfoOK = false;
    protected boolean isConfigOK = false;
    /**
     * Holds the watcher most recently added through replaceTextWatcher for each EditText. Keys are
     * weak, so an EditText that is no longer referenced elsewhere does not stay in the map.
     */
    private Map<EditText, TextWatcher> textWatchers = new WeakHashMap<EditText, TextWatcher>();
    /**
     * 个人 基本信息
     */
    public static final int CODE_PERSONAL_BASIC = 0;
    /**
     * Section codes run from 0 to 20, with one number per archive section.
     */
    public static final int CODE_PERSONAL_LIVE= 1;
    public static final int CODE_PERSONAL_FAMILY = 2;
    /**个人 资产信息**/
    public static final int CODE_PERSONAL_ASSETS = 3;
    public static final int CODE_PERSONAL_CONCACT = 4;

    /**
     * 企业 基本信息
     */
    public static final int CODE_COMPANY_BASIC = 5;
    public static final int CODE_COMPANY_OFFICE=6;
    public static final int CODE_COMPANY_ASSETS = 7;
    public static final int CODE_COMPANY_CORPORATION = 8;
    public static final int CODE_COMPANY_QUALIFICATIONS = 9;
    public static final int CODE_COMPANY_CUSTOMER = 10;
    public static final int CODE_COMPANY_SIGN = 11;
    public static final int CODE_COMPANY_MEMBERFEE = 12;
    /** 业务申请**/
    public static final int CODE_APPLICATIONGENERAL = 13;
    public static final int CODE_PERSONAL_BORROWMAN = 14;

    public static final int CODE_PERSONAL_ASSETS_BASE = 15;
    /** 房产*/
    public static final int CODE_PERSONAL_ASSETS_HOUSE = 16;
    /** 车辆*/
    public static final int CODE_PERSONAL_ASSETS_CAR  = 17;
    public static final int CODE_PERSONAL_ASSETS_HOUSEOWER  = 18;

    public static final int CODE_COMPANY_CORPORATE_TAX=19;

    public static final int CODE_PERSONAL_BORROW =20 ;

    /** 配置*/
    public static final int CODE_CONFIG = 13;
    /** 获取 */
    public static final int CODE_GET = 10;
    /** 储存 */
    public static final int CODE_SAVA = 11;
    /** 刷新  */
    public static final int CODE_REFRESH= 12;
    /** 删除 */
    public static final int CODE_DELETE = 14;
    /** 申请 */
    public static final int CODE_REQUEST = 15;

    /**
     * The request codes CODE_CONFIG to CODE_BANK (10–20) reuse numbers from the section codes. A
     * bare int can only be read as one family or the other from the context it is used in.
     */
    public static final int CODE_REGULAR = 17;

    public static final int CODE_POSITION = 18;

    public static final int CODE_ADDRESS = 16;

    public static final int CODE_SELECT = 19;

    public static final int CODE_BANK = 20;

    /**档案字段**/
    public List<Element> dataList = new ArrayList<>();
    /**档案配置*/
    protected List<Template.Field> fields = null;
    /**
     * Records the last button pressed on the date dialog. Its start value of 0 matches neither
     * BUTTON_POSITIVE nor BUTTON_NEGATIVE, so onDateSet writes nothing until "完成" is pressed.
     */
    private int mWhich = 0;

    /**
     * Set to false while the rule request is in flight, so repeated taps do not start a second
     * request.
     */
    public boolean isRegularOk = true;

    @Override
    public void onSavaClick() {

        // When the rules are already loaded or a fetch is pending, this base version does nothing.
        if (GlobleParams.ryRegular == null && isRegularOk) {
            isRegularOk = false;
            // 先获取校验规则，获取成功后重新进入保存流程
            okHttp.get(ConstantValues.uri.RYJS, CODE_GET, new OkCallBack<RYRegular>(this, RYRegular.class) {
                @Override
                public void onResponse(Object tag, Response response, RYRegular t) {
                    GlobleParams.ryRegular = t;
                    // The recursive call finds ryRegular set and skips the fetch. The flag is
                    // still false during that call and is reset to true only after it returns.
                    onSavaClick();
                    isRegularOk = true;
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    // The flag is reset on failure as well, so the next save tap tries the request
                    // again.
                    PromptManager.showToast(getActivity(), "信息项校验失败，请重试");
                    isRegularOk = true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Empty hook that does nothing unless overridden.
     */
    protected void getBasicInfo() {

    }


    protected  void getConfig(){

    }

    /**
     * 显示单选的dialog
     *
     * @param itemsId  数据资源
     * @param ele      档案项
     * @param text     文本
     */
    public void showSelectStringDialog(int itemsId, final Element ele, final EditText text) {
        // The chosen label is stored verbatim as the Element value, so the value and the displayed
        // text are identical.
        final String[] items = getActivity().getResources().getStringArray(itemsId);
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ele.setValue(items[which]);
                text.setText(items[which]);
            }
        });
        dialog.show();
    }

    /**
     * 显示单选列表Dialog
     * @param items 值列表
     * @param ele 值域
     * @param text 值
     */
    public void showSelectStringDialog(final String[] items, final Element ele, final EditText text) {
        // Same as the resource version, but the labels come straight from the caller's array.
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ele.setValue(items[which]);
                text.setText(items[which]);
            }
        });
        dialog.show();
    }

    /**
     * 显示true/false对于的item的Dialog
     *
     * @param itemsId 数据源
     * @param ele     档案项
     * @param text    文本
     */
    public void showSelectBooleanDialog(int itemsId, final Element ele, final EditText text) {
        final String[] items = getActivity().getResources().getStringArray(itemsId);
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 maps to "true" and any other index maps to "false", so the array's first
                // entry must be the affirmative label. The stored value differs from the displayed
                // text.
                ele.setValue(which == 0 ? "true" : "false");
                text.setText(items[which]);
            }
        });
        dialog.show();
    }


    /**
     * 显示单选Dialog
     *
     * @param itemsId  数据源
     * @param ele      档案项
     * @param isAddOne 是否索引加一
     * @param text     文本
     */
    public void showSelectIntegerDialog(int itemsId, final Element ele, final boolean isAddOne, final EditText text) {
        final String[] items = getActivity().getResources().getStringArray(itemsId);
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                text.setText(items[which]);
                // Example: with isAddOne, choosing the third item (which = 2) stores "3". Without
                // it, the same choice stores "2".
                int i = isAddOne ? which + 1 : which;
                ele.setValue("" + i);
            }
        });
        dialog.show();
    }

    /**
     * 配置档案项
     *
     * @param fields   配置表
     * @param dataList 档案项列表
     */
    public void setModleConfig(List<Template.Field> fields, List<Element> dataList) {
        // Each field copies its required flag and name onto the first Element whose key equals the
        // field name. Elements are then kept only if they have a non-empty field name. Example:
        // fields [A] and elements [A, B], where B has no field name, leave [A]. A null or empty
        // field list clears the list entirely. The passed list is changed in place.
        if (fields != null && fields.size() > 0) {
            for (Template.Field field : fields) {

                for (Element e : dataList) {


                    if (field.getFieldName().equals(e.getKey())) {

                        e.setFlagRequired(field.isFlagRequired());
                        e.setFieldName(field.getFieldName());
                        break;
                    }


                }

            }

            // Survivors are collected into a separate list because removing from the list being
            // iterated would throw ConcurrentModificationException. The clear/addAll pair then
            // keeps the same list object.
            List<Element> temp = new ArrayList<>();
            for (Element e : dataList) {
                if (StringUtil.isNotEmpty(e.getFieldName())) {

                    temp.add(e);
                }
            }
      dataList.clear();
      dataList.addAll(temp);
        } else {
            dataList.clear();
        }
    }

    /**
     * 判断档案数据是否修改
     *
     * @return
     */
    public boolean isItemChange() {
        // Returns true at the first Element whose current value differs from its raw value. An
        // empty list gives false.
        boolean isChange = false;
        for (Element ele : dataList) {
            if (!ele.getRawValue().equals(ele.getValue())) {
                isChange = true;
                break;
            }
        }
        return isChange;
    }

    /**
     * 验证
     * @param dataList
     * @param container
     * @param tag
     * @return
     */
    public boolean checkRegular(List<Element> dataList, LinearLayout container, int tag) {
        // All failing rows are turned red, because the loop does not stop at the first failure.
        // Colours are never reset here, so a row that passes later keeps its red text.
        boolean isOk = true;

        for (int i = 0; i < dataList.size(); i++) {
            // Assumes child i of container and EditText id i both belong to dataList index i.
            View view = container.getChildAt(i);
            EditText text = (EditText) view.findViewById(i);
            //如果不能修改，就不用验证
            if ("false".equals(text.getTag())) {
                if (view.getVisibility() != View.VISIBLE) {
                    continue;
                }
            } else {
                continue;
            }
            Element ele = dataList.get(i);
            //如果值为空，就不用验证
            if (StringUtil.isEmpty(ele.getValue())) {
                continue;
            }
            // The tag argument is passed to RegularCheck along with the Element, and the result
            // decides pass or fail.
            if (!RegularCheck.getRegularInstance().check(tag, ele)) {
                text.setTextColor(Color.RED);
                isOk = false;
            }
        }


        return isOk;
    }

    /**
     * 返回结果并关闭页面
     * @param dataList
     */

    public void copyValue(List<Element> dataList) {
        // Sets RESULT_OK with no result Intent and finishes the host activity. The passed list is
        // not read.
        getActivity().setResult(getActivity().RESULT_OK);
        getActivity().finish();

    }

    /**
     * 验证必填项
     *
     * @param context
     * @param dataList
     * @param container
     * @return
     */
    public boolean checkMustInfo(Context context, List<Element> dataList, LinearLayout container) {
        // Returns false at the first visible required Element whose value is empty. Hidden rows
        // and optional Elements are skipped, and an empty list gives true.
        boolean isOK = true;
        for (int i = 0; i < dataList.size(); i++) {
            Element ele = dataList.get(i);
            View view = container.getChildAt(i);
            if (!ele.isFlagRequired() || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (StringUtil.isEmpty(ele.getValue())) {

                isOK = false;
                break;
            }
        }
        return isOK;
    }


    /**
     * 显示单选的dialog,加上当是其他时弹出输入dialog
     * @param context
     * @param itemsId
     * @param ele
     * @param text
     */
    public void showSelectStringEditDialog(final Context context, int itemsId, final Element ele, final EditText text, final String inputTitle) {
        final String[] items = getActivity().getResources().getStringArray(itemsId);
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // These four exact labels open a free-text dialog instead of storing the label.
                // The typed text becomes the value, and nothing is stored if the input is left
                // blank.
                if (items[which].equals("其他") || items[which].equals("其它") || items[which].equals("其他经营周转") ||items[which].equals("其他个人消费")) {

                    showEditDialog(context, ele, text,inputTitle);
                } else {

                    ele.setValue(items[which]);
                    text.setText(items[which]);
                }
            }
        });
        dialog.show();
    }


    /**
     * 显示输入的dialog
     *
     * @param context
     * @param ele     配置表项
     * @param ettext  输入项的值
     * @param titlestr 标题
     */
    public void showEditDialog(final Context context, final Element ele, final EditText ettext, String titlestr) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_edit, null);
        final EditText edit = (EditText) view.findViewById(R.id.et_single_edit_body_text);
        TextView title = (TextView) view.findViewById(R.id.tv_single_edit_header_text);
        title.setText(titlestr);
        View cancel = view.findViewById(R.id.tv_single_edit_footer_cancel);
        View ok = view.findViewById(R.id.tv_single_edit_footer_ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // show() builds and displays the dialog in one step and returns it, so both buttons can
        // dismiss it.
        final AlertDialog show = builder.show();
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                // Blank or whitespace-only input leaves the Element and the field unchanged, but
                // the dialog still closes.
                if (StringUtil.isNotEmpty(text)) {
                    ele.setValue(text);
                    ettext.setText(text);
                }
                show.dismiss();
            }
        });

        // Waits 100 ms so the keyboard request runs after the dialog has been shown and its
        // EditText is on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, edit);
            }
        }, 100);
    }

    /**
     * 显示键盘
     *
     * @param context
     * @param v
     */
    public void showKeyboard(Context context, View v) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    public void initDatePickerDialog(Context context) {
        // The dialog opens on the current date.
        Calendar calendar = Calendar.getInstance();
        dateDialog = new DatePickerDialog(context, BaseArchivesFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Each custom button records which button was pressed in mWhich before anything else runs.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWhich = which;

            }
        });
        dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWhich = which;
                DatePicker datePicker = dateDialog.getDatePicker();
                // Calls onDateSet directly with the picker's values after mWhich is set to
                // positive, so the check in onDateSet passes.
                onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based. Example: year Y, monthOfYear 2 and dayOfMonth 5 give
        // "Y-03-05". monthOfYear 10 gives month "11" with no padding.
        if (mWhich == DialogInterface.BUTTON_POSITIVE) {


            String value = year + "-" + (monthOfYear + 1 <= 9 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-"
                    + (dayOfMonth <= 9 ? ("0" + dayOfMonth) : (dayOfMonth));

            // The view id of currentValue serves as the index into dataList, relying on the row-id
            // rule.
            dataList.get(currentValue.getId()).setValue(value);
            currentValue.setText(value);
        }
    }


    /**
     * 展示退出提示dialog
     *
     * @param context
     * @param title
     */
    public void showQuitDialog(Context context, String title) {

        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
        // The positive button "不保存" closes the page without saving, and the negative button "保存"
        // starts the save flow.
        builder.setMessage(title).setPositiveButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        }).setNegativeButton("保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                onSavaClick();

            }
        });
        Dialog dialog = builder.create();
        // Touching outside the dialog dismisses it, leaving the page open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Adds watcher to text in place of the one an earlier tap added, so that watchers don't pile
     * up on a field that is tapped again.
     */
    protected void replaceTextWatcher(EditText text, TextWatcher watcher) {
        // put returns the watcher previously stored for this field. Watchers added to the field by
        // other means are not tracked or removed. Passing the same instance again removes it and
        // re-adds it, so it is still attached only once.
        TextWatcher oldWatcher = textWatchers.put(text, watcher);
        if (oldWatcher != null) {
            text.removeTextChangedListener(oldWatcher);
        }
        text.addTextChangedListener(watcher);
    }
}
