/*
 * Robolectric tests that launch MainPageActivity against a seeded Backend and check its three
 * tabs, the pending-upload badge, cache clearing and a deep-link start. Each test takes the
 * backend from AppRun, seeds answers by path, and either logs a user in or stays logged out. It
 * then clicks views found by resource name and waits, with bounded timeouts, for the screen, the
 * backend's recorded requests, a dialog, a toast or the next started activity. Where a test counts
 * requests, it first resets static state such as GlobleParams.ryProvice.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.common.db.MyDB;
import com.fenrevan.finaassistant.fragment.AboutActivity;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.ProductListNewActivity;
import com.ui.visual.main.activity.MainPageActivity;
import com.ui.visual.main.fragment.HomesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main page and its three tabs, the clear-cache entry and deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * Reads the current text of the TextView with this resource name; waitUntil lambdas call it,
     * so each poll sees the latest value.
     */
    private static String text(Activity a, String id) {
        TextView v = AppRun.view(a, id);
        return v.getText().toString();
    }

    @Test
    public void applyTabNeedsLoginAndPendingUploadsShowTheBadge() {
        Backend backend = AppRun.backend();
        // Clears the cached provinces so this launch has to fetch them, which makes the request
        // counts below start from a known state.
        GlobleParams.ryProvice = null;
        Activity main = AppRun.launch(MainPageActivity.class, null);
        // Each of the two startup lookups is expected exactly once for this first launch.
        assertEquals(1, backend.requests("Content2/scripts/ProvinceCityCounty.js").size());
        assertEquals(1, backend.requests("CommonData/SelectVocationData").size());
        // Logged out, the apply tab is expected to open LoginActivity and finish the main page.
        AppRun.view(main, "rl_tab_1").performClick();
        assertTrue(AppRun.follow(2000) instanceof LoginActivity);
        assertTrue(main.isFinishing());

        // Seeded only now, so the first launch above got no province answer.
        backend.seed("Content2/scripts/ProvinceCityCounty.js", "var pcc = [{\"Name\":\"浙江\",\"Id\":\"33\"}]");
        AppRun.loggedIn("P1", "13800000000", "张三");
        // One credit row for P1 with isupload "0" is what the badge is expected to count as 1.
        ContentValues row = new ContentValues();
        row.put("isupload", "0");
        row.put("CurrentuserId", "P1");
        MyDB.getInstance(RuntimeEnvironment.getApplication()).getDB().insert("credit", null, row);
        main = AppRun.launch(MainPageActivity.class, null);
        // Lambdas may only capture effectively final locals, and main is reassigned, so a final
        // copy is taken.
        Activity finalMain = main;
        assertTrue(AppRun.waitUntil(() -> "1".equals(text(finalMain, "rongyu_main_tb_num")), 3000));
        AppRun.launch(MainPageActivity.class, null);
        // Three launches but only two requests: the unseeded first launch and the second each
        // fetch the provinces, and the third, after a seeded answer, is expected to make none.
        assertEquals("the provinces load once per process", 2, backend.requests("Content2/scripts/ProvinceCityCounty.js").size());
    }

    @Test
    public void homeListsProductsAndAdsAndOpensThem() {
        Backend backend = AppRun.backend();
        // One product and two advertisements are seeded; the list is expected to hold two rows,
        // with row 0 opening the product's detail and row 1 a product list carrying the given
        // title.
        backend.seed("api_v2/app/FundProduct/New", "{\"Data\":[{\"FundProductId\":\"FP1\",\"ProductName\":\"房抵贷\",\"IsHot\":true}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1}}");
        backend.seed("api_v2/app/User/Advertisement", "[{\"AdType\":5,\"PicUrl\":\"a.png\",\"ShowPositionType\":1},{\"AdType\":1,\"PicUrl\":\"b.png\",\"ShowPositionType\":2}]");
        backend.seed("Content2/json/AppDataConfig.json", "[]");
        Activity main = AppRun.launch(MainPageActivity.class, null);
        ListView list = AppRun.view(main, "homepage_lv_main");
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 2, 3000));
        // With a null convertView the adapter builds a fresh row view, and clicking it runs that
        // row's click handling.
        list.getAdapter().getView(0, null, list).performClick();
        Activity detail = AppRun.follow(2000);
        assertTrue(detail instanceof ProductDetailActivity);
        assertEquals("FP1", detail.getIntent().getStringExtra("FundProductId"));
        list.getAdapter().getView(1, null, list).performClick();
        Activity products = AppRun.follow(2000);
        assertTrue(products instanceof ProductListNewActivity);
        assertEquals("快贷及信用卡", products.getIntent().getStringExtra("title"));

        // logged out: the hotline dialog, and a pull-down stops spinning without the banner answer
        AppRun.view(main, "homepage_tv_consult").performClick();
        assertEquals("借款热线|4000-000-000|取消|拨打|", AppRun.latestDialogText());
        SwipeRefreshLayout refresh = AppRun.view(main, "homepage_vg_refresh");
        // The spinner is switched on by hand, onRefresh is called on each HomesFragment the
        // activity holds, and the spinner must be off afterwards.
        refresh.setRefreshing(true);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomesFragment) ((HomesFragment) f).onRefresh();
        }
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void applyTabListsApplicationsByStatus() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed("api_v2/CreditApplication/AppCustomer", "{\"Data\":[{\"ProductName\":\"经营贷\",\"ApplicationQuota\":\"15\",\"ApplicationDeadline\":\"12\","
                + "\"CreateTime\":\"2020-01-02T10:00:00\",\"ApproveStatus\":0}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1}}");
        Activity main = AppRun.launch(MainPageActivity.class, null);
        AppRun.view(main, "rl_tab_1").performClick();
        // Lets queued work run after the tab switch before polling starts.
        AppRun.idle(500);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(main).contains("经营贷"), 3000));
        // Switching to the audit filter is expected to send a new list request whose query starts
        // with the status range 1,-2,11.
        AppRun.view(main, "apply_page_tv_apply_audit").performClick();
        assertTrue(AppRun.waitUntil(() -> backend.requests("api_v2/CreditApplication/AppCustomer").stream()
                .anyMatch(r -> r.query.startsWith("StatusRange=1,-2,11")), 3000));
    }

    @Test
    public void mineTabShowsTheAccountOrAsksToLogIn() {
        Backend backend = AppRun.backend();
        Activity main = AppRun.launch(MainPageActivity.class, null);
        AppRun.view(main, "rl_tab_2").performClick();
        AppRun.idle(300);
        // Logged out, the mine tab shows the login prompt instead of a name.
        assertEquals("您好，请登录", text(main, "minepage_tv_name"));

        AppRun.loggedIn("P1", "13800000000", "张三");
        // The seeded profile name differs from the name given at login, so the check proves the
        // tab shows the profile answer.
        backend.seed("api_v2/Customer/Self/CustomerPersonInfo", "{\"PersonName\":\"李四\",\"PhoneNumber\":\"13800000000\"}");
        main = AppRun.launch(MainPageActivity.class, null);
        AppRun.view(main, "rl_tab_2").performClick();
        Activity finalMain = main;
        assertTrue(AppRun.waitUntil(() -> text(finalMain, "minepage_tv_name").contains("李四"), 3000));
        AppRun.view(main, "minepage_rl_about_us").performClick();
        assertTrue(AppRun.follow(2000) instanceof AboutActivity);
        AppRun.idle(1600);
        AppRun.view(main, "minepage_rl_apply_invoice").performClick();
        // Only the presence of a dialog is checked, not its text.
        assertTrue(AppRun.latestDialogText() != null);
    }

    @Test
    public void clearCacheDownloadsAndUnzipsTheH5Bundle() throws Exception {
        Backend backend = AppRun.backend();
        // An in-memory zip holding the single entry H5Page/index.html forms the bundle.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's central directory, so the bytes are a
        // complete archive only after this block ends.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("H5Page/index.html"));
            out.write("<html>ok</html>".getBytes("UTF-8"));
        }
        // Status 200, the zip bytes and a LastModifiedTicks value of 42, which the test later
        // expects in the Setting preferences under ModifiedTime.
        backend.seed("m/AppLocal/UpdateCustomerApp", 200, zip.toByteArray(), "LastModifiedTicks", "42");
        AppRun.loggedIn("P1", "13800000000", "张三");
        Activity main = AppRun.launch(MainPageActivity.class, null);
        AppRun.view(main, "rl_tab_2").performClick();
        AppRun.idle(300);
        AppRun.view(main, "minepage_rl_clean_cache").performClick();
        // The entry's path is expected below CustomerApp inside the private CustomerRes directory.
        File page = new File(main.getDir("CustomerRes", Context.MODE_PRIVATE), "CustomerApp/H5Page/index.html");
        assertTrue(AppRun.waitUntil(page::isFile, 5000));
        assertEquals("缓存清除成功", AppRun.latestToast());
        assertEquals("42", main.getSharedPreferences("Setting", 0).getString("ModifiedTime", null));
    }

    @Test
    public void deepLinkOpensTheMappedScreenOnAColdStart() {
        Backend backend = AppRun.backend();
        // The mapping ties the ProductList path to ProductListNewActivity and lists which query
        // parameters become extras.
        backend.seed("m/AppOnline/AddressToClassName/Android/AndroidTransfer.js", "{\"className\":{\"ProductList\":\"com.ui.visual.apply.ProductListNewActivity\"},"
                + "\"parameters\":{\"ProductList\":{\"title\":\"title;0\",\"flag\":\"ProductListNewFragment.FLAG;0\"}},\"values\":{\"ProductList\":{}},\"loginStatus\":{\"ProductList\":\"0\"}}");
        // The title arrives percent-encoded as UTF-8, and the extra is expected to hold the
        // decoded text.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("financeassistant://financeassistant/ProductList?title=%E6%94%B6%E8%97%8F&flag=ProductListNewFragment.FLAG_FAVARITE"));
        // Only WelcomeActivity is launched; the mapped screen must follow from it within three
        // seconds.
        AppRun.launch(WelcomeActivity.class, link);
        Activity opened = AppRun.follow(3000);
        assertTrue(opened instanceof ProductListNewActivity);
        assertEquals("收藏", opened.getIntent().getStringExtra("title"));
    }
}
