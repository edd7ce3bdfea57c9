/*
 * Lists the approval history of a credit application, one row per status record, each with a
 * status label, a shortened timestamp and a note. getView parses each record's ApproveStatus
 * string into an integer code, maps it through a switch to a fixed label, and then trims
 * ApproveTime to minute precision. Records come either from the empty list made by the
 * single-argument constructor or from a caller's list held by reference.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.CreditApproveStatusDetailInfo;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class CreditApplyProgressAdapter extends BaseAdapter {
    private List<CreditApproveStatusDetailInfo> CreditApproveStatusDetailInfoList;

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Starts with an empty ArrayList, so the adapter shows no rows; nothing in this class adds to
     * that list.
     */
    public CreditApplyProgressAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.CreditApproveStatusDetailInfoList = new ArrayList<CreditApproveStatusDetailInfo>();
    }

    /**
     * Uses the passed list directly; it must be non-null, because getCount calls size on it.
     */
    public CreditApplyProgressAdapter(Context context, List<CreditApproveStatusDetailInfo> creditApproveStatusDetailInfo) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        CreditApproveStatusDetailInfoList = creditApproveStatusDetailInfo;
    }

    @Override
    public int getCount() {
        return CreditApproveStatusDetailInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return CreditApproveStatusDetailInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.credit_application_progress_details, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }
        // ApproveStatus must be a numeric string such as "-5" or "3", or Integer.parseInt throws
        // NumberFormatException. Negative codes carry reject or void labels, 0 the editing label,
        // and 1 to 7 the successive review and grant stages.
        switch (Integer.parseInt(CreditApproveStatusDetailInfoList.get(position).ApproveStatus)) {
            case -6:
                holder.approveStatusName_textView.setText("【金融机构】拒绝");

                break;
            case -5:
                holder.approveStatusName_textView.setText("【金融机构】驳回");

                break;
            case -3:
                holder.approveStatusName_textView.setText("【示例平台】驳回");

                break;
            case -2:
                holder.approveStatusName_textView.setText("【网络公司】驳回");

                break;
            case -1:
                holder.approveStatusName_textView.setText("【网络公司】已作废");

                break;
            case 0:
                holder.approveStatusName_textView.setText("  信贷申请编辑中");


                break;
            case 1:
                holder.approveStatusName_textView.setText("【网络公司】审核中");

                break;
            case 2:
                holder.approveStatusName_textView.setText("【示例平台】审核中");

                break;
            case 3:
                holder.approveStatusName_textView.setText("【金融机构】电话待跟进");

                break;
            case 4:
                holder.approveStatusName_textView.setText("【金融机构】电话已跟进");

                break;
            case 5:
                holder.approveStatusName_textView.setText("【金融机构】授信审核中");

                break;
            case 6:
                holder.approveStatusName_textView.setText("【金融机构】已授信");

                break;
            case 7:
                holder.approveStatusName_textView.setText("【金融机构】已发卡/放款");

                break;
            // Codes with no case here, such as -4 or 8, clear the label, so the row does not keep
            // whatever label the recycled view already had.
            default:
                holder.approveStatusName_textView.setText("");
                break;

        }
        // The size is reset on every bind, in scaled pixels, which is the unit
        // TextView.setTextSize(float) uses.
        holder.approveStatusName_textView.setTextSize(18);
        // Keeps the first 16 characters, the date and time up to minutes in the form
        // yyyy-MM-ddTHH:mm, then replaceAll turns each T into a space. ApproveTime must have at
        // least 16 characters, or substring throws StringIndexOutOfBoundsException.
        holder.approveTime_textView.setText((CreditApproveStatusDetailInfoList.get(position).ApproveTime).substring(0, 16).replaceAll("T", " "));
        String note = CreditApproveStatusDetailInfoList.get(position).Note;
        // A null or empty note becomes an empty string, so the row shows only the three-space
        // indent rather than the text "null" that string concatenation would produce.
        if (TextUtils.isEmpty(note)) {
            note = "";
        }
        holder.note_textView.setText("   " + note);

        return convertView;
    }

    private final class ViewHolder {

        TextView approveStatusName_textView;
        TextView approveTime_textView;
        TextView note_textView;


        private ViewHolder(View v) {
            approveStatusName_textView = (TextView) v.findViewById(R.id.ApproveStatusName);
            approveTime_textView = (TextView) v.findViewById(R.id.ApproveTime);
            note_textView = (TextView) v.findViewById(R.id.note);
        }
    }
}
