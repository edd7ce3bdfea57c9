package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.apply.CreateApplyMainActivity;
import com.fenrevan.finaassistant.ui.apply.SelectProductTypeActivity;
import com.fenrevan.finaassistant.ui.product.ProductActivity;
import com.fenrevan.finaassistant.ui.product.bean.ProductList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a product type and its products for a new application (issue 7, job 8). */
@RunWith(RobolectricTestRunner.class)
public class ApplyProductTypeTest {

    private static final String HOT = "api_v2/FundProduct/Customer/HotProducts";
    private static final String ALL = "api_v2/FundProduct/Customer/AllProducts";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
    }

    @Test
    public void aProductTypeLeadsToItsHotAndAllProducts() {
        backend.seed("api_v2/FundProduct/GetAllCandidateProductTypesForAppUser", "{\"Result\":[0,5]}");
        // nothing in the app starts this screen: its manifest entry lets the system start it
        Activity types = AppRun.launch(SelectProductTypeActivity.class, new Intent());
        ViewGroup rows = AppRun.view(types, "ll_container");
        AppRun.waitUntil(() -> rows.getChildAt(1).getVisibility() == View.GONE, 3000);
        assertEquals("P1", backend.requests("GetAllCandidateProductTypesForAppUser").get(0).param("customerPersonInfoId"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());
        for (int i : new int[]{1, 3, 4, 5}) assertEquals(View.GONE, rows.getChildAt(i).getVisibility());

        backend.seed(HOT, "[{\"FundProductId\":\"p1\"}]");
        backend.seed(ALL, "[{\"FundProductId\":\"p1\"},{\"FundProductId\":\"p2\"}]");
        rows.getChildAt(2).performClick();
        Activity products = AppRun.follow(3000);
        assertTrue(products instanceof CreateApplyMainActivity);
        assertEquals("车贷", ((TextView) AppRun.view(products, "top_title")).getText().toString());
        AppRun.waitUntil(() -> AppRun.view(products, "rl_apply_loading").getVisibility() == View.GONE, 3000);
        assertEquals("5", backend.requests(HOT).get(0).param("productType"));
        assertEquals(View.GONE, AppRun.view(products, "rl_create_robot").getVisibility());
        AppRun.view(products, "rl_create_all").performClick();
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(3, all.getIntExtra("CreateChannel", -1)); // as ProductActivity reads it
        ProductList list = (ProductList) all.getSerializableExtra("productList");
        assertEquals(2, list.product.size());
        assertTrue(list.product.get(0).IsHotSupport);
        assertTrue(!list.product.get(1).IsHotSupport);
    }

    @Test
    public void noProductsOrAFailedListIsSaidAndRetried() {
        backend.seed(HOT, "[]");
        backend.seed(ALL, "[]");
        Intent car = new Intent().putExtra("productType", 0).putExtra("title", "企业周转贷");
        Activity products = AppRun.launch(CreateApplyMainActivity.class, car);
        TextView prompt = AppRun.view(products, "tv_prompt_empty_text");
        AppRun.waitUntil(() -> prompt.getText().length() > 0, 3000);
        assertEquals("抱歉，当前没有找到合适您的产品", prompt.getText().toString());
        assertEquals(View.VISIBLE, AppRun.view(products, "rl_create_robot").getVisibility());

        backend.reset();
        backend.seed(ALL, "[{\"FundProductId\":\"p2\"}]");
        Activity failed = AppRun.launch(CreateApplyMainActivity.class, car);
        TextView retry = AppRun.view(failed, "tv_prompt_empty_text");
        AppRun.waitUntil(() -> retry.getText().length() > 0, 3000);
        assertEquals("获取数据失败，点我重新获取", retry.getText().toString());
        backend.seed(HOT, "[]");
        retry.performClick();
        AppRun.waitUntil(() -> backend.requests(HOT).size() == 2, 3000);
        assertEquals(1, backend.requests(ALL).size());
        AppRun.waitUntil(() -> AppRun.view(failed, "rl_create_all").getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.GONE, AppRun.view(failed, "rl_create_hot").getVisibility());
    }
}
