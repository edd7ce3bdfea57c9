/*
 * Renders one mixed list in which positions up to productLastPosition are product items and later
 * positions are advertisements, with both cast out of a single Object list. Product rows get a
 * fire icon below rSize, plus separator lines and padding at section boundaries 0, rSize and
 * productLastPosition. Advertisement rows load their picture after a short random delay. Clicks on
 * either kind are forwarded to HomesFragment. setProductLastPosition must run before rendering:
 * with the default -1 every position is cast to AdvertisementBean.
 */
package com.ui.visual.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.apply.bean.ProductListNew;
import com.ui.visual.home.activity.ProductListUtil;
import com.ui.visual.main.bean.AdvertisementBean;
import com.ui.visual.main.fragment.HomesFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainAdvertisementAdapter extends BaseAdapter {

    private HomesFragment homesFragment;
    private Context context;

    private ArrayList<Object> datas;

    /**
     * These four lists are filled by setContent from the matching ParamName entries.
     */
    private List<AppDataConfig.ContentBean.ItemsBean> repaymentType;// 还款方式
    private List<AppDataConfig.ContentBean.ItemsBean> applicableType;// 适用人群
    private List<AppDataConfig.ContentBean.ItemsBean> productType;// 产品类型
    private List<AppDataConfig.ContentBean.ItemsBean> periodType;// 融资期限

    /**
     * Index of the last product row; every higher position is treated as an advertisement.
     */
    private int productLastPosition = -1;

    public int kSize = 0;
    public int rSize = 0;
    public int wSize = 0;

    public MainAdvertisementAdapter(HomesFragment homesFragment1,Context context, ArrayList<Object> datas) {
        this.homesFragment = homesFragment1;
        this.context = context;
        this.datas = datas;
    }

    public void setContent(List<AppDataConfig.ContentBean> content) {
        // Entries with an unrecognised ParamName are ignored, and a repeated name overwrites the
        // earlier list.
        for (AppDataConfig.ContentBean contentBean : content) {
            if (StringUtil.isSame(contentBean.ParamName, "RepaymentType")) {
                repaymentType = contentBean.Items;
            } else if (StringUtil.isSame(contentBean.ParamName, "ApplicableType")) {
                applicableType = contentBean.Items;
            } else if (StringUtil.isSame(contentBean.ParamName, "ProductTypes")) {
                productType = contentBean.Items;
            } else if (StringUtil.isSame(contentBean.ParamName, "PeriodType")) {
                periodType = contentBean.Items;
            }
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads datas directly, so this returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        // With productLastPosition 4, positions 0 to 4 render as products and 5 onward as
        // advertisements. convertView is never reused, so every call inflates a new view.
        if (position > productLastPosition) {
            v = View.inflate(context, R.layout.item_advertisement, null);

            final ImageView mIvImage = (ImageView) v.findViewById(R.id.iv_advertisement);

            final AdvertisementBean data = (AdvertisementBean) this.datas.get(position);

            // Posts the image load to a Handler on the calling thread's looper, delayed by 0 to 9
            // milliseconds from Random.nextInt(10).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String path;
                    // Any PicUrl containing "http" is used as is; otherwise ConstantValues.HOST is
                    // prefixed, for example HOST + "/img/a.png". A null PicUrl throws here.
                    if (data.PicUrl.contains("http")) {
                        path = data.PicUrl;
                    } else {
                        path = ConstantValues.HOST + data.PicUrl;
                    }
                    ImageLoader.getInstance().displayImage(path,mIvImage, ImageOptions.getOption(R.drawable.icon_home_page_bottom));

                }
            },new Random().nextInt(10));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homesFragment.adListviewOnClick(data);
                }
            });
        } else {

            v = View.inflate(context, R.layout.item_lv_product_new, null);

            ProductListUtil.ViewHolder holder = new ProductListUtil.ViewHolder(v);
            final ProductListNew.ProductItem p = (ProductListNew.ProductItem) this.datas.get(position);

            // 组装产品数据
            ProductListUtil.initProductListItem(p, holder);

            // Both separators start hidden and are shown below only at section boundaries.
            holder.line.setVisibility(View.GONE);
            holder.line_top.setVisibility(View.GONE);

            // With rSize 3, positions 0, 1 and 2 get the fire icon appended after a trailing
            // space.
            if (position < rSize) {
                /**
                 * 热推产品在标题后加入火焰图标
                 */
                String str = p.ProductName + " ";
                holder.name.setText(ProductListUtil.insertDrawableRight(context, str,
                        R.drawable.ic_product_list_fire));
            }

            /**
             * 最后一个顶点时
             */
            if (position == productLastPosition) {
                // The last product row shows its bottom line and gets 10dp of bottom padding.
                holder.line.setVisibility(View.VISIBLE);
                v.setPadding(0, 0, 0, DensityUtil.dip2px(context, 10));
            }
            /**
             * 热推或尚未开始顶点时
             */
            if (position == 0 || position == rSize) {
                // Position 0 and position rSize each start a section, so they show the top line
                // and 10dp of top padding; when rSize is 0 both checks hit the same row.
                holder.line_top.setVisibility(View.VISIBLE);
                /**
                 * 热推或尚未开始顶点同时为最后一个顶点时
                 */
                if (position == productLastPosition) {
                    // A section made of a single row is both first and last, so it gets padding on
                    // top and bottom.
                    v.setPadding(0, DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
                } else {
                    v.setPadding(0, DensityUtil.dip2px(context, 10), 0, 0);
                }
            }

            holder.apply.setVisibility(View.VISIBLE);
            holder.apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homesFragment.productApplyOnClick(p);
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homesFragment.productListviewOnClick(p);
                }
            });
        }
        return v;
    }

    /**
     * Takes effect only on rows built afterwards, so the list must be refreshed after calling
     * this.
     */
    public void setProductLastPosition(int productLastPosition) {
        this.productLastPosition = productLastPosition;
    }

}
