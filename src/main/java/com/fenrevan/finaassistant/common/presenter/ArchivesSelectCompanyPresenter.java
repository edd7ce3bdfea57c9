/*
 * Shows a bottom-anchored dialog listing CompanyInfo entries for RelateCompanyInfoActivity and
 * reports the chosen row back to it. The constructor inflates the list, attaches the adapter and
 * itself as the click listener, then builds the dialog, which callers show through getDialog.
 * After the list's first layout the dialog height may be capped. A tap dismisses the dialog and
 * calls switchCompany with the row position.
 */
package com.fenrevan.finaassistant.common.presenter;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.CompanyInfo;
import com.fenrevan.finaassistant.ui.archives.RelateCompanyInfoActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class ArchivesSelectCompanyPresenter implements AdapterView.OnItemClickListener {

    private RelateCompanyInfoActivity activity;
    private Dialog dialog;
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Held by reference and read on every adapter call; the row index here is the same position
     * later passed to switchCompany.
     */
    private List<CompanyInfo> lists;

    public ArchivesSelectCompanyPresenter(RelateCompanyInfoActivity activity, List<CompanyInfo> lists) {
        this.activity = activity;
        this.lists = lists;
        inflater = LayoutInflater.from(activity);
        listView = (ListView) inflater.inflate(R.layout.dialog_archives_switchcompany, null);
        listView.setAdapter(new SwitchCompanyAdapter());
        listView.setOnItemClickListener(this);

        initDialog();
    }

    public Dialog getDialog() {
        return dialog;
    }

    private void initDialog() {
        dialog = new Dialog(activity, R.style.Dialog);

        dialog.setContentView(listView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Width comes from the saved WIDTHPIXELS value, and is 0 if nothing was saved.
        lp.width = Preferences.getInt(activity, "UserInfo", "WIDTHPIXELS", 0);
        dialogWindow.setAttributes(lp);

        // 列表过高时限制对话框高度
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The cap is saved HEIGHTPIXELS minus dip2px(activity,100): with 1920 saved and
                // 300 returned, a 1700-pixel list is cut to 1620 and scrolls, while a 1500-pixel
                // list is left alone.
                if (listView.getHeight() > Preferences.getInt(activity, "UserInfo", "HEIGHTPIXELS",0) - DensityUtil.dip2px(activity,100)) {
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = Preferences.getInt(activity, "UserInfo", "WIDTHPIXELS",0);
                    lp.height = Preferences.getInt(activity, "UserInfo", "HEIGHTPIXELS",0) - DensityUtil.dip2px(activity,100);
                    dialogWindow.setAttributes(lp);
                }
                // Removed after the first pass whether or not it capped, so later layouts never
                // re-check the height.
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // The raw row index is passed on, which matches lists because getItemId returns the
        // position unchanged.
        activity.switchCompany(position);
    }

    class SwitchCompanyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, skipping inflation and view
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_archives_switchcompany, null);
                holder = new ViewHolder();
                holder.add = (ImageView) convertView.findViewById(R.id.iv_archives_company_add);
                holder.name = (TextView) convertView.findViewById(R.id.iv_archives_company_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only row 0 shows the add icon; INVISIBLE rather than GONE keeps the icon's space, so
            // every name stays aligned.
            holder.add.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            holder.name.setText(lists.get(position).Name);

            return convertView;
        }

        class ViewHolder {
            ImageView add;
            TextView name;
        }
    }
}
