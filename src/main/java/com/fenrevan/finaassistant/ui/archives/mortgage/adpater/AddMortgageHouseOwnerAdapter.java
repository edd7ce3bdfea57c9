/*
 * Renders one row per house owner record, reading display switches from the owning fragment's have
 * flags and check field on every getView call. The have array is read at indices 0 to 3. Even
 * indices decide whether the name and proportion views appear, and odd indices decide whether an
 * empty value is highlighted while check is true. Rows are recycled through a ViewHolder kept in
 * the view tag, so every visibility and background is reassigned on each bind. Taps on a row or
 * its delete icon go back to the fragment unless the activity is in preview mode.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.adpater;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CanMortgageHouserOwner;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.HousingOwnerfragment;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

/**
 * 可抵押房产
 *
 */
public class AddMortgageHouseOwnerAdapter extends BaseAdapter {

    /**
     * Read for its isPreview flag, which decides whether rows get edit and delete handlers.
     */
    private CanMortgageHouseActivity context;
    private LayoutInflater inflater;
    private ArrayList<CanMortgageHouserOwner> data;
    /**
     * Supplies the have flags, the check flag and the edit and delete callbacks; its have array
     * must hold at least four entries, since indices 0 to 3 are read.
     */
    private HousingOwnerfragment fragment;

    public AddMortgageHouseOwnerAdapter(
            CanMortgageHouseActivity context,
            ArrayList<CanMortgageHouserOwner> data, HousingOwnerfragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<>();
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mortgage_house_owner, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CanMortgageHouserOwner info = data.get(position);
        // First pass on visibility; the blocks further down may override it for the individual
        // row.
        holder.house_name.setVisibility(fragment.have[0] ? View.VISIBLE : View.GONE);
        holder.house_proportion.setVisibility(fragment.have[2] ? View.VISIBLE : View.GONE);


        // While check is on, a required value that is empty gets the highlight color. Every other
        // case resets the background to the fully transparent color, which a recycled row needs in
        // order to drop an earlier highlight.
        if (fragment.check) {

                if (fragment.have[1]) {
                    if (StringUtil.isEmpty(info.GuarantManPersonName)) {
                        holder.house_name.setBackgroundColor(Color.parseColor("#FFE3E0"));
                    } else {
                        holder.house_name.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    }
                } else {
                    holder.house_name.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }

                if (fragment.have[3]) {
                    if (StringUtil.isEmpty(info.ProportionGuarantManOwned)) {
                        holder.house_proportion.setBackgroundColor(Color.parseColor("#FFE3E0"));
                    } else {
                        holder.house_proportion.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    }
                } else {
                    holder.house_proportion.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }


        } else {
            holder.house_name.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.house_proportion.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        }


        // An empty name hides the view even though have[0] turned it on above, unless it is
        // highlighted as missing.
        if(fragment.have[0]){
            if (StringUtil.isNotEmpty(info.GuarantManPersonName)) {
                holder.house_name.setVisibility(View.VISIBLE);
                holder.house_name.setText(info.GuarantManPersonName);
            } else if (fragment.check && fragment.have[1]) {
                holder.house_name.setVisibility(View.VISIBLE);
                holder.house_name.setText("");
            } else {
                holder.house_name.setVisibility(View.GONE);
            }
        }
        if(fragment.have[2]){
            // A proportion of "0" counts as absent. For "35" the text becomes 产权占比 : 35%. For "0"
            // the value is not empty, so it also skips the highlight branch below and the view is
            // hidden.
            if (StringUtil.isNotEmpty(info.ProportionGuarantManOwned) && !"0".equals(info.ProportionGuarantManOwned)) {
                holder.house_proportion.setVisibility(View.VISIBLE);
                holder.house_proportion.setText("产权占比" + " : " + info.ProportionGuarantManOwned + "%");
            } else if (fragment.check && fragment.have[3] && StringUtil.isEmpty(info.ProportionGuarantManOwned)) {
                holder.house_proportion.setVisibility(View.VISIBLE);
                holder.house_proportion.setText("");
            } else {
                holder.house_proportion.setVisibility(View.GONE);
            }
        }



        if(context.isPreview){
            holder.house_iv_delete.setVisibility(View.GONE);
        }

        // Handlers are attached only outside preview, so in preview rows do nothing when the row
        // or the delete icon is tapped.
        if(!context.isPreview){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the record captured when the row was bound, so the fragment receives
                    // the object from the data list rather than a position.
                    fragment.EditHousingOwner(info);
                }
            });
            holder.house_iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.DeleteHousingOwner(info);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the three child views, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {

        private TextView house_name;
        private TextView house_proportion;
        private ImageView house_iv_delete;

        public ViewHolder(View view) {
            house_name = (TextView) view.findViewById(R.id.house_name);
            house_proportion = (TextView) view.findViewById(R.id.house_proportion);
            house_iv_delete = (ImageView) view.findViewById(R.id.house_iv_delete);
        }
    }
}
