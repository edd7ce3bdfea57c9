/*
 * Shows a list of success cases. Each row gives a shortened customer name, the product, the amount
 * in 万, the agent company, the owner person name, the province and city, and an avatar. The list
 * passed to the constructor is used directly as the data source. getView fills each row through a
 * ViewHolder kept in the row's tag, stringDeal turns missing text into blanks, and parseMoney
 * trims the amount.
 */
package com.ui.visual.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.SuccessfulCaseActivity;
import com.ui.visual.home.bean.SuccessCaseData;

import java.util.ArrayList;

public class SuccessCaseAdapter extends BaseAdapter {

    private SuccessfulCaseActivity activity;
    private ArrayList<SuccessCaseData> data;
    /**
     * Holds the holder of the row bound most recently. It is reassigned at the start of each
     * getView, so it is only valid within that call.
     */
    private ViewHolder viewHolder;

    public SuccessCaseAdapter(SuccessfulCaseActivity activity, ArrayList<SuccessCaseData> list) {
        this.activity = activity;
        this.data = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_success_case, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.applyProduct = (TextView) convertView.findViewById(R.id.apply_product);
            viewHolder.applyMoney = (TextView) convertView.findViewById(R.id.apply_money);
            viewHolder.serverBusinessman = (TextView) convertView.findViewById(R.id.server_businessman);
            viewHolder.borrowCounselor = (TextView) convertView.findViewById(R.id.borrow_counselor);
            viewHolder.personCity = (TextView) convertView.findViewById(R.id.person_city);
            viewHolder.iconLocation = (ImageView) convertView.findViewById(R.id.icon_location);
            viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SuccessCaseData successCaseData = data.get(position);
        // Keeps only the first character of the customer name, and the fixed suffix is added
        // below. A null or empty name leaves just the suffix.
        String name = StringUtil.isEmpty(successCaseData.CustomerName) ? "" : successCaseData.CustomerName.substring(0, 1);
        if (!StringUtil.isEmpty(successCaseData.Gender)) {
            if (!"男".equals(successCaseData.Gender)) {
            }
        }
        name += "某某";
        String applyProduct = stringDeal(successCaseData.FundProductName);
        String applyMoney = parseMoney(successCaseData.LineOfCredit) + "万";
        String serverBusinessman = stringDeal(successCaseData.AgentCompanyName);
        String borrowCounselor = stringDeal(successCaseData.OwnerPersonName);
        String province = stringDeal(successCaseData.ProvinceName);
        String city = stringDeal(successCaseData.CityName);
        // When both parts are empty this is two spaces, which trim() below turns into an empty
        // string so the location icon is made invisible.
        String personCity = province + "  " + city;

        viewHolder.name.setText(name);
        viewHolder.applyProduct.setText(applyProduct);
        viewHolder.applyMoney.setText(applyMoney);
        viewHolder.serverBusinessman.setText(serverBusinessman);
        viewHolder.borrowCounselor.setText(borrowCounselor);
        viewHolder.personCity.setText(personCity);
        viewHolder.iconLocation.setImageResource(R.drawable.icon_position_black);
        viewHolder.iconLocation.setVisibility(StringUtil.isNotEmpty(personCity.trim()) ? View.VISIBLE : View.INVISIBLE);
        // The host is always put in front of a non-empty path here, whatever the path contains.
        if (successCaseData.AvatarUrl == null || successCaseData.AvatarUrl.equals(""))
            viewHolder.head.setImageResource(R.drawable.icon_cloud_headd);
        else
            ImageLoader.getInstance().displayImage(ConstantValues.HOST + successCaseData.AvatarUrl, viewHolder.head, ImageOptions.getOption(R.drawable.icon_cloud_headd));

        return convertView;
    }

    /**
     * Maps null or empty text to an empty string, so setText is never given null.
     */
    private String stringDeal(String data) {
        if (StringUtil.isEmpty(data))
            return "";
        return data;
    }

    /**
     * 处理金额，最多保留两位小数并去掉末尾的0
     */
    private String parseMoney(String money) {
        // A null or empty amount shows as 0.
        if (StringUtil.isEmpty(money))
            return "0";
        if (money.contains(".")) {
            // Extra decimals are cut off, not rounded: 12.345 becomes 12.34 and 12.305 becomes
            // 12.30.
            if (money.substring(money.indexOf('.') + 1).length() > 2)
                money = money.substring(0, money.indexOf('.') + 3);
            String lastMoney = money.substring(money.indexOf('.') + 1);
            // Examples: 12.34 stays as it is. 12.30 falls through to case 1 and becomes 12.3.
            // 12.00 and 12.0 become 12, 12.5 stays, and 12. has no decimals and goes to default,
            // giving 12.
            switch (lastMoney.length()) {
                case 2:
                    if ('0' != lastMoney.charAt(1))
                        break;
                    // 第二位小数为0时按一位小数处理
                case 1:
                    if ('0' == lastMoney.charAt(0)) {
                        money = money.substring(0, money.indexOf('.'));
                        break;
                    }
                    money = money.substring(0, money.indexOf('.') + 2);
                    break;
                // Only reached with zero decimal digits, because longer decimal parts were already
                // cut to two above.
                default:
                    money = money.substring(0, money.indexOf('.'));
                    break;
            }
        }
        return money;
    }

    class ViewHolder {
        private TextView name;
        private TextView applyProduct;
        private TextView applyMoney;
        private TextView serverBusinessman;
        private TextView borrowCounselor;
        private TextView personCity;
        private ImageView iconLocation;
        private CircleImageView head;
    }
}
