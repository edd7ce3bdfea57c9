/*
 * Binds a list of commitment-letter records to rows that show a remotely loaded photo, a state
 * badge and a reformatted creation date. The adapter keeps the caller's list by reference, so its
 * size and contents are read at each getCount and getView call, and callers that change the list
 * must then call notifyDataSetChanged. Each row's views are looked up once in ViewHolder and
 * reused through the view tag.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.entity.CommitmentLetter;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class CommitmentLetterAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; it must be non-null, since getCount calls size on it.
     */
    private List<CommitmentLetter.DataBean> datas;
    private LayoutInflater inflater;
    private Context context;

    public CommitmentLetterAdapter(Context context, List<CommitmentLetter.DataBean> datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_commitment_letter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommitmentLetter.DataBean data = datas.get(position);
        // Universal Image Loader loads data.Url into the photo view asynchronously, passing the
        // options built from ic_commitment_letter on every bind.
        ImageLoader.getInstance().displayImage(data.Url, viewHolder.commotmentLetterIvPhoto, ImageOptions.getOption(R.drawable.ic_commitment_letter));
        int checkState;
        // CheckState 1, 2 and 3 pick the matching state1 to state3 badges; every other value, such
        // as 0 or 4, falls through to the state4 badge.
        if(data.CheckState == 1){
            checkState = R.drawable.ic_commitment_letter_state1;
        }else if(data.CheckState == 2){
            checkState = R.drawable.ic_commitment_letter_state2;
        }else if(data.CheckState == 3){
            checkState = R.drawable.ic_commitment_letter_state3;
        }else{
            checkState = R.drawable.ic_commitment_letter_state4;
        }
        viewHolder.commotmentLetterIvState.setImageResource(checkState);
        // CreateTime is parsed with the ISO-style pattern and rewritten as a dot-separated year,
        // month and day, dropping the time part.
        viewHolder.commotmentLetterIvDate.setText(DateUtil.format(data.CreateTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy.MM.dd"));

        return convertView;
    }

    protected class ViewHolder {
        private ImageView commotmentLetterIvPhoto;
        private ImageView commotmentLetterIvState;
        private TextView commotmentLetterIvDate;

        public ViewHolder(View v) {
            commotmentLetterIvPhoto = (ImageView) v.findViewById(R.id.commotment_letter_iv_photo);
            commotmentLetterIvState = (ImageView) v.findViewById(R.id.commotment_letter_iv_state);
            commotmentLetterIvDate = (TextView) v.findViewById(R.id.commotment_letter_iv_date);
        }
    }
}
