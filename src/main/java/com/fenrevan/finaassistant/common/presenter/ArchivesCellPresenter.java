/*
 * Builds one archive row from item_lv_archives and keeps references to its flag, key label,
 * editable value, unit and arrow views. The constructor inflates the layout and looks the views up
 * once, so the getters and setters only hand them out or change their text and id.
 */
package com.fenrevan.finaassistant.common.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class ArchivesCellPresenter {
    private View rootView;
    private ImageView flag;
    private TextView keyName;
    private EditText value;
    private TextView unit;
    private ImageView arrow;

    public ArchivesCellPresenter(LayoutInflater inflater) {
        // Inflated without a parent, so the caller must add getRootView to a container itself.
        rootView = inflater.inflate(R.layout.item_lv_archives, null);
        init();
    }

    private void init() {

        flag = ((ImageView) rootView.findViewById(R.id.iv_item_base_rechives_flag));
        keyName = ((TextView) rootView.findViewById(R.id.tv_item_base_archives_key));
        value = ((EditText) rootView.findViewById(R.id.tv_item_base_archives_value));
        unit = ((TextView) rootView.findViewById(R.id.tv_item_base_archives_unit));
        arrow = ((ImageView) rootView.findViewById(R.id.iv_item_base_archives_arrow));
    }

    public View getRootView() {
        return rootView;
    }

    public ImageView getFlag() {
        return flag;
    }

    public TextView getKeyName() {
        return keyName;
    }

    public EditText getValue() {
        return value;
    }

    public TextView getUnit() {
        return unit;
    }

    public ImageView getArrow() {
        return arrow;
    }

    public void setKeyName(String key) {
        keyName.setText(key);
    }

    /**
     * Replaces the layout's id on the value field, so several cells built from the same layout can
     * be told apart by their value views.
     */
    public void setValueId(int id) {
        value.setId(id);
    }
}
