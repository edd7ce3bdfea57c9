/*
 * Robolectric tests drive the sign-in screens against a seeded Backend. Each test seeds canned
 * JSON answers per API path, launches an activity through AppRun and clicks views found by
 * resource name. It then checks both the displayed text and the requests the Backend recorded.
 * setUp logs in, grants the phone-state permission, pins the stubbed location client to one GPS
 * fix, and seeds the reverse-geocode and sign-list answers that these screens read. One test
 * switches the default time zone to UTC, and tearDown puts back the zone captured when the test
 * instance was built.
 */
package com.fenrevan.jinduoduo100;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.fenrevan.finaassistant.ui.contact.CirculationPeriodActivity;
import com.fenrevan.finaassistant.ui.sign.SearchSignInMemoryActivity;
import com.fenrevan.finaassistant.ui.sign.SignInActivity;
import com.fenrevan.finaassistant.ui.sign.SignInLocationActivity;
import com.fenrevan.finaassistant.ui.sign.SignInMemoryActivity;
import com.fenrevan.finaassistant.ui.sign.SignInSetActivity;
import com.fenrevan.finaassistant.ui.sign.service.AutoSignInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 签到: sign in at the current place, the history and its query, the map, auto sign-in and its alarm. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Backend keys both seeded answers and recorded requests by these path strings, so the same
     * constant serves for seeding and for checking.
     */
    private static final String LIST = "api_v2/User/CustomerSigns";
    private static final String SIGN = "api_v2/User/SignIn";
    private static final String SET = "api_v2/User/SignSetting";
    private Backend backend;
    /**
     * Read when the test instance is created, before any test body runs, so the UTC override in
     * the alarm test can be undone afterwards.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @org.junit.After
    public void tearDown() {
        java.util.TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        backend = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // LocationClient.fix is a static stub field, so every screen in these tests sees this one
        // position. Its latitude and address reappear in the sign-in post, and its coordinates
        // reappear in the geocode query.
        LocationClient.fix = new BDLocation(BDLocation.TypeGpsLocation, 39.915119, 116.403963, 30f, "北京市东城区东长安街");
        // The geocode answer carries only a county code, and the sign-in post is expected to carry
        // province and city ids derived from it.
        backend.seed("api_v2/Location/GEO", "{\"status\":1,\"regeocode\":{\"addressComponent\":{\"adcode\":\"110101\"}}}");
        // A single record at a fixed 09:30 time. The first test expects it as the one row of the
        // day and later centres the map on its latitude 39.9.
        backend.seed(LIST, "{\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1},"
                + "\"Data\":[{\"SignTime\":\"2017-08-11T09:30:00\",\"Address\":\"北京市东城区东长安街\",\"Latitude\":39.9,\"Longitude\":116.4}]}");
    }

    /**
     * Looks the view up by resource name and casts it, so an id that names a non-text view fails
     * with a ClassCastException.
     */
    private static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    /**
     * Builds the row view from the adapter rather than reading a laid-out child, so it works even
     * before the list has been measured and laid out.
     */
    private static View row(ListView list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void signInPostsThePlaceAndListsTheDayThenTheMapShowsARecord() {
        backend.seed(SET, "{\"Status\":true,\"Result\":{\"IsAutoSign\":false}}");
        backend.seed(SIGN, "{\"Status\":true}");
        Activity sign = AppRun.launch(SignInActivity.class, null);
        ListView list = AppRun.view(sign, "lv_sign_in");
        // Waits for both the list and the resolved address, because they arrive through separate
        // asynchronous calls and either may come first.
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 1 && "北京市东城区东长安街".equals(text(sign, "tv_position")), 3000));
        assertEquals("1次", text(sign, "tv_sign_in_count"));
        assertEquals("09:30", ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());

        AppRun.view(sign, "tv_sign_in").performClick();
        assertTrue(AppRun.waitUntil(() -> backend.requests(SIGN).size() == 1, 3000));
        Backend.Request post = backend.requests(SIGN).get(0);
        // The six parameters are joined into one string so a mismatch prints all of them at once.
        // The ids are expected as 110000, 110100 and 110101 from county 110101, and IsAutoSign is
        // false because this is a manual tap.
        assertEquals("110000 110100 110101 39.915119 false 北京市东城区东长安街", post.param("ProvinceId") + " " + post.param("CityId") + " "
                + post.param("CountyId") + " " + post.param("Latitude") + " " + post.param("IsAutoSign") + " " + post.param("Address"));
        // the wave fills up frame by frame (the display draws it), then the day's list reloads
        View wave = AppRun.view(sign, "dw_sign_in");
        // Robolectric does not draw views on its own, so the wait below draws the wave onto this
        // off-screen 400x400 canvas on every poll to push its animation forward until the success
        // icon shows.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(AppRun.waitUntil(() -> {
            wave.draw(screen);
            return AppRun.view(sign, "iv_sign_in_success").getVisibility() == View.VISIBLE;
        }, 5000));
        // Two list requests are expected: the one made on launch and the reload after the sign-in
        // succeeded.
        assertTrue("the list reloads after the sign-in", AppRun.waitUntil(() -> backend.requests(LIST).size() == 2, 5000));

        row(list, 0).performClick();
        // The row click starts the map screen, and follow returns the activity started next.
        Activity map = AppRun.follow(3000);
        assertTrue(map instanceof SignInLocationActivity);
        // Gives the map screen time to apply its status and overlays before they are read through
        // reflection.
        AppRun.idle(600);
        // The map object keeps its centre and markers in private fields, so field() reads them
        // directly. One overlay means one marker for the one seeded record.
        Object baiduMap = ((MapView) AppRun.view(map, "bmapview")).getMap();
        assertEquals(39.9, ((com.baidu.mapapi.map.MapStatus) field(baiduMap, "mapStatus")).target.latitude, 1e-9);
        assertEquals(1, ((List<?>) field(baiduMap, "overlays")).size());
    }

    /**
     * Only fields declared on the object's exact class are found, not inherited ones. A missing
     * name or a refused access becomes an IllegalStateException, so the test fails with the cause
     * attached.
     */
    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void historyListsAllSignInsAndAQueryAsksForThatDayUpToTheNext() {
        Activity history = AppRun.launch(SignInMemoryActivity.class, new Intent().putExtra("ShowType", "签到记录"));
        assertTrue(AppRun.waitUntil(() -> "1".equals(text(history, "tv_sign_in_count")), 3000));
        // The first history page asks for 12 rows. The query string is compared exactly, so
        // parameter order matters too.
        assertEquals("Paging.PageSize=12&Paging.CurrentPage=1", backend.requests(LIST).get(0).query);
        AppRun.view(history, "tv_top_right").performClick();
        Activity search = AppRun.follow(3000);
        assertTrue(search instanceof SearchSignInMemoryActivity);
        AppRun.view(search, "et_select_date").performClick();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so index 7 appears as 08 both in the date field and in
        // the result title.
        dialog.getDatePicker().updateDate(2017, 7, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertEquals("2017-08-31", text(search, "et_select_date"));
        AppRun.view(search, "btn_search").performClick();
        Activity day = AppRun.follow(3000);
        assertEquals("查询结果", text(day, "top_title"));
        assertEquals("2017年08月31日", text(day, "tv_time"));
        assertTrue(AppRun.waitUntil(() -> backend.requests(LIST).size() == 2, 3000));
        // The query sends the picked day as its start and the following calendar day as EndDate.
        // Picking the 31st therefore rolls over to the 1st of the next month.
        assertEquals("the end is the next calendar day", "2017-09-01", backend.requests(LIST).get(1).param("EndDate"));
    }

    @Test
    public void autoSignInIsSetUpAndItsAlarmSignsInAndArmsTheNextOne() {
        // With a null Result there is no saved setting, and tapping the switch leads to the period
        // screen instead of arming an alarm.
        backend.seed(SET, "{\"Status\":true,\"Result\":null}");
        // The device zone is set to match the UTC date used for today below, so the weekday that
        // stays selected and the alarm's delay are worked out in the same zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        Application app = RuntimeEnvironment.getApplication();
        Activity set = AppRun.launch(SignInSetActivity.class, null);
        AppRun.view(set, "iv_switch").performClick();
        Activity period = AppRun.follow(3000);
        assertTrue(period instanceof CirculationPeriodActivity);
        TimePicker time = AppRun.view(period, "tp_time");
        // A 23:59 time keeps today's sign time in the future for almost all of the day, which the
        // wait assertion below relies on.
        time.setCurrentHour(23);
        time.setCurrentMinute(59);
        // getDayOfWeek returns 1 for Monday through 7 for Sunday, and % 7 turns Sunday into 0 (7 %
        // 7 = 0), matching the 0 to 6 rows of the week list.
        int today = LocalDate.now(ZoneOffset.UTC).getDayOfWeek().getValue() % 7;
        ListView week = AppRun.view(period, "lv_week");
        // Each tap toggles a day. The saved SignWeekDays equals today alone, so tapping every
        // other day turns those six off from an all-selected start.
        for (int day = 0; day < 7; day++) if (day != today) week.performItemClick(row(week, day), day, 0);
        AppRun.view(period, "tv_top_right").performClick();
        AppRun.follow(1000);
        // The save is the third SignSetting request on this path, and only that one is inspected.
        assertTrue(AppRun.waitUntil(() -> backend.requests(SET).size() == 3, 3000));
        Backend.Request saved = backend.requests(SET).get(2);
        assertEquals("true 23:59 " + today, saved.param("IsAutoSign") + " " + saved.param("SignTime") + " " + saved.param("SignWeekDays"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(AppRun.waitUntil(() -> alarms.peekNextScheduledAlarm() != null, 3000));
        // The trigger is today's 23:59 UTC, so it must lie after now and less than one day ahead.
        long wait = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("today's sign time is less than a day away: " + wait, wait > 0 && wait < 24 * 3600 * 1000L);

        // the alarm goes off: the receiver starts the service, which signs in and arms the next alarm
        long first = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        backend.seed(SIGN, "{\"Status\":true}");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The schedule must be empty right after firing and before the service runs, which shows
        // that the next alarm below was armed by the service.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        AppRun.idle(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoSignInService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service intent that the receiver starts, so the service is
        // built and started by hand to run its start command.
        Robolectric.buildService(AutoSignInService.class, started).create().startCommand(0, 1);
        assertTrue(AppRun.waitUntil(() -> backend.requests(SIGN).size() == 1 && alarms.peekNextScheduledAlarm() != null, 5000));
        assertEquals("true 110101", backend.requests(SIGN).get(0).param("IsAutoSign") + " " + backend.requests(SIGN).get(0).param("CountyId"));
        assertEquals("lng=116.403963&lat=39.915119", backend.requests("api_v2/Location/GEO").get(0).query);
        // The fired alarm's time has not really passed, so the next sign time is today's 23:59
        // again, and the new trigger lands within a minute of the first.
        assertTrue("the next alarm is the next sign time", Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - first) < 60000);
    }

    @Test
    public void switchingAutoSignInOffOnAReopenedScreenCancelsTheAlarm() {
        // A saved time and all seven days already exist, so switching on arms an alarm directly
        // without going through the period screen.
        backend.seed(SET, "{\"Status\":true,\"Result\":{\"IsAutoSign\":false,\"SignTime\":\"23:59\",\"SignWeekDays\":\"0,1,2,3,4,5,6\"}}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        Activity first = AppRun.launch(SignInSetActivity.class, null);
        AppRun.waitUntil(() -> backend.requests(SET).size() == 1, 3000);
        AppRun.view(first, "iv_switch").performClick();
        assertTrue(AppRun.waitUntil(() -> alarms.peekNextScheduledAlarm() != null, 3000));
        first.finish();

        // the screen is opened again later, with auto sign-in on, and switched off
        backend.seed(SET, "{\"Status\":true,\"Result\":{\"IsAutoSign\":true,\"SignTime\":\"23:59\",\"SignWeekDays\":\"0,1,2,3,4,5,6\"}}");
        Activity again = AppRun.launch(SignInSetActivity.class, null);
        View onOff = AppRun.view(again, "iv_switch");
        // Waits until the loaded setting has marked the switch selected, so the click below turns
        // it off rather than on.
        assertTrue(AppRun.waitUntil(onOff::isSelected, 3000));
        onOff.performClick();
        // Four SignSetting requests in total: the first screen's load and save, then the second
        // screen's load and save.
        assertTrue(AppRun.waitUntil(() -> backend.requests(SET).size() == 4, 3000));
        assertTrue("no alarm signs in any more", alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theWeekPickerNeedsADayAndCountsRowsBelowTheScreen() {
        // The screen opens with only day 6 chosen, so tapping row 6 leaves no day selected.
        Activity period = AppRun.launch(CirculationPeriodActivity.class, new Intent().putExtra("isFirstSignInSet", false)
                .putExtra("SignTime", "07:05").putExtra("SignWeekDays", "6"));
        ListView week = AppRun.view(period, "lv_week");
        week.performItemClick(row(week, 6), 6, 0);
        AppRun.view(period, "tv_top_right").performClick();
        // With no day selected, saving is refused with a toast and nothing is posted.
        assertEquals("未选择日期，不能保存", AppRun.latestToast());
        assertEquals(0, backend.requests(SET).size());

        backend.seed(SET, "{\"Status\":true}");
        // Tapping row 6 again selects it once more, so this save goes through and carries the time
        // passed in the extras.
        week.performItemClick(row(week, 6), 6, 0);
        AppRun.view(period, "tv_top_right").performClick();
        assertTrue(AppRun.waitUntil(() -> backend.requests(SET).size() == 1, 3000));
        assertEquals("6 07:05", backend.requests(SET).get(0).param("SignWeekDays") + " " + backend.requests(SET).get(0).param("SignTime"));
    }
}
