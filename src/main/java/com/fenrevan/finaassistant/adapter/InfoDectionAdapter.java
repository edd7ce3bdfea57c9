/*
 * Shows four fixed check rows (signing, customer, application and material info), each with an
 * icon and a status text. When the constructor's passed flag is true, every row is drawn as done.
 * Otherwise check reads each row's own boolean from InfoCheckResult and chooses between the done
 * look and a prompt made of an image, an optional tag icon and a hint text. Text and images are
 * picked from parallel arrays by fixed index.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.InfoCheck;
import com.fenrevan.jinduoduo100.R;

public class InfoDectionAdapter extends BaseAdapter {
    private Context mcontext;
    private LayoutInflater inflater;
    private boolean ispassed;
    /**
     * This is read only when ispassed is false; in that case it and its nested InfoCheckResult
     * must be non-null, or check throws NullPointerException.
     */
    private InfoCheck.InfoCheckResult infocheckitem;
    private String[] title = new String[]{"签约信息", "客户信息", "申请信息", "材料/照片"};
    /**
     * Index 4 is the text for finished rows, index 3 is what row 3 shows once done, and indices 0
     * to 2 are prompt texts for unfinished rows.
     */
    private String[] description = new String[]{"联系您的商务顾问", "前去web系统完善", "立即完善", "继续完善材料", "已完善"};
    /**
     * Indices 0 to 3 are the per-row prompt images in title order, 4 is the done image, 6 is the
     * tag shown on row 0 and 5 is the tag shown on rows 1 and 2.
     */
    private int[] decpicture = new int[]{R.drawable.image_dec_info_signed,
            R.drawable.image_dec_info_account,
            R.drawable.image_dec_info_applyinfo,
            R.drawable.image_dec_info_metialinfo,
            R.drawable.image_dec_info_check,
            R.drawable.dec_info_arrow, R.drawable.dec_info_callphone};

    public InfoDectionAdapter(Context context, boolean passed, InfoCheck.InfoCheckResult list) {
        this.mcontext = context;
        inflater = LayoutInflater.from(mcontext);
        this.infocheckitem = list;
        this.ispassed = passed;
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public Object getItem(int position) {
        return title[position];
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.infodection_item, null);
            viewHolder = new ViewHolder();
            viewHolder.dectitle = (TextView) convertView.findViewById(R.id.dectitle);
            viewHolder.decimage = (ImageView) convertView.findViewById(R.id.decimage);
            viewHolder.decinfotag = (ImageView) convertView.findViewById(R.id.decinfotagimage);
            viewHolder.decinfotagtext = (TextView) convertView.findViewById(R.id.decinfotext);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.dectitle.setText(title[position]);
        // In the passed case only the main image and the text are set; row 3 still gets
        // description[3] instead of the text the other rows get.
        if (ispassed) {
            viewHolder.decimage.setImageResource(decpicture[4]);
            if (position == 3) {
                viewHolder.decinfotagtext.setText(description[3]);
            } else {
                viewHolder.decinfotagtext.setText(description[4]);
            }
        } else {
            check(viewHolder, position);
        }
        return convertView;
    }

    /**
     * Each case tests one flag: row 0 RelProduct, row 1 CustomerInfo, row 2 CreditApplication and
     * row 3 Attachment. A true flag gives the done image, and a false one gives the row's prompt
     * image. A position outside 0 to 3 matches no case and leaves the view unchanged.
     */
    private void check(ViewHolder viewHolder, int position) {
        switch (position) {
            case 0:
                if (infocheckitem.InfoCheckResult.RelProduct) {
                    viewHolder.decimage.setImageResource(decpicture[4]);
                    viewHolder.decinfotagtext.setText(description[4]);
                } else {
                    viewHolder.decimage.setImageResource(decpicture[0]);
                    // The unsigned row pairs the tag at index 6 with prompt text 0, unlike rows 1
                    // and 2, which use the tag at index 5.
                    viewHolder.decinfotag.setImageResource(decpicture[6]);
                    viewHolder.decinfotagtext.setText(description[0]);
                }
                break;
            case 1:
                if (infocheckitem.InfoCheckResult.CustomerInfo) {
                    viewHolder.decimage.setImageResource(decpicture[4]);
                    viewHolder.decinfotagtext.setText(description[4]);
                } else {
                    viewHolder.decimage.setImageResource(decpicture[1]);
                    viewHolder.decinfotag.setImageResource(decpicture[5]);
                    viewHolder.decinfotagtext.setText(description[1]);
                }
                break;
            case 2:
                if (infocheckitem.InfoCheckResult.CreditApplication) {
                    viewHolder.decimage.setImageResource(decpicture[4]);
                    viewHolder.decinfotagtext.setText(description[4]);
                } else {
                    viewHolder.decimage.setImageResource(decpicture[2]);
                    viewHolder.decinfotag.setImageResource(decpicture[5]);
                    viewHolder.decinfotagtext.setText(description[1]);
                }
                break;
            case 3:
                if (infocheckitem.InfoCheckResult.Attachment) {
                    viewHolder.decimage.setImageResource(decpicture[4]);
                    viewHolder.decinfotagtext.setText(description[3]);
                } else {
                    // The material row sets no tag image in either branch and uses description[2]
                    // as its prompt.
                    viewHolder.decimage.setImageResource(decpicture[3]);
                    viewHolder.decinfotagtext.setText(description[2]);
                }
                break;
        }
    }

    class ViewHolder {
        public TextView dectitle;
        public ImageView decimage;
        public ImageView decinfotag;
        public TextView decinfotagtext;
    }
}
