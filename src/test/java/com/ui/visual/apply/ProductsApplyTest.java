package com.ui.visual.apply;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 4: loan products and applications. */
@RunWith(RobolectricTestRunner.class)
public class ProductsApplyTest {

    private static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    private static final String CONFIG = "[{\"Name\":\"AppFundProductQueryParamsConfig\",\"Content\":[{\"ParamName\":\"RepaymentType\","
            + "\"Items\":[{\"Text\":\"等额本息\",\"Value\":\"1\"}]}]}]";

    /** The backend stand-in with the app's data configuration (product types and filters). */
    private static Backend backend() {
        Backend backend = AppRun.backend();
        backend.seed("Content2/json/AppDataConfig.json", CONFIG);
        AppRun.loggedIn("U1", "13800000000", "张三");
        return backend;
    }

    /** J1: a product opened from the home list shows its detail; favourite and praise it. */
    @Test
    public void productDetailShowsRateRowsAndCanBeFavouritedAndPraised() {
        Backend backend = backend();
        backend.seed("api_v2/FundProduct/Public/P1", "{\"Status\":true,\"Result\":{\"FundProductId\":\"P1\",\"ProductName\":\"房抵贷\","
                + "\"MonthMinRate\":\"1.2\",\"MonthMaxRate\":\"1.5\",\"PraiseCount\":\"3\",\"IsFavorite\":false,\"ProductNo\":\"N9\","
                + "\"FAQ\":\"怎么还\",\"Scopes\":[{\"CName\":\"浙江\",\"Cities\":[{\"CName\":\"杭州\"},{\"CName\":\"宁波\"}]}]}}");
        backend.seed("api_v2/app/FundProduct/Favarite", "{\"Status\":true}");
        backend.seed("API/FundProduct2/AddPraise/P1", "{\"Status\":true,\"Result\":\"4\"}");
        Intent it = new Intent().putExtra("FundProductId", "P1").putExtra("FundProductName", "房抵贷")
                .putExtra("AllowApply", true).putExtra("CreateChannel", "");
        Activity a = AppRun.launch(ProductDetailActivity.class, it);
        AppRun.waitUntil(() -> text(a, "toolbar_tv_title").equals("房抵贷"), 5000);
        assertEquals("1.2%~1.5%", text(a, "product_detail_tv_interest"));
        assertEquals("收藏", text(a, "product_detail_tv_favarite"));
        AppRun.view(a, "product_detail_tv_favarite").performClick();
        AppRun.waitUntil(() -> text(a, "product_detail_tv_favarite").equals("已收藏"), 5000);
        assertEquals("已收藏", text(a, "product_detail_tv_favarite"));
        assertEquals("true", backend.requests("api_v2/app/FundProduct/Favarite").get(0).param("isFavarite"));
        AppRun.view(a, "product_detail_tv_prise").performClick();
        AppRun.waitUntil(() -> text(a, "product_detail_tv_prise").equals("4"), 5000);
        assertEquals("4", text(a, "product_detail_tv_prise"));
        System.out.println(AppRun.screen(a));
    }
}
