package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.entity.CityCustom;
import com.allanor.kuaidi.util.DialogAddressDB;
import com.allanor.kuaidi.util.SharedHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J67-J70 and J174: the address screens and the area database. */
@RunWith(KuaidiTestRunner.class)
public class AddressJobsTest {

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AddressActivity addressScreen() {
        AddressInfo caller = new AddressInfo();
        caller.setCity("上海市");
        caller.setDetail("上海市徐汇区漕溪北路88号");
        return TestEnv.deliver(AddressActivity.class, to(AddressActivity.class).putExtra("AddressInfo", caller));
    }

    private static List<String> history(AddressActivity screen) {
        ListView lv = screen.findViewById(R.id.lv_sendsexpressaddress);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            out.add(((AddressInfo) lv.getItemAtPosition(i)).getDetail());
        }
        return out;
    }

    private static void type(String detail) {
        AddressActivity screen = addressScreen();
        ((EditText) screen.findViewById(R.id.et_sendsexpressaddress)).setText(detail);
        screen.findViewById(R.id.tv_sendsexpressaddress).performClick();
        assertTrue(screen.isFinishing());
        AddressInfo result = (AddressInfo) shadowOf(screen).getResultIntent().getSerializableExtra("AddressInfo");
        assertEquals("上海市" + detail, result.getDetail());
    }

    private static View confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.dialog_custom_message)).getText().toString());
        return d.findViewById(R.id.dialog_custom_positive);
    }

    /** J67: typed addresses, history, deleting one, clearing all */
    @Test
    public void typedAddressesAreKeptAsHistory() {
        AddressActivity screen = addressScreen();
        assertEquals("上海市", text(screen, R.id.act_address_city));
        assertEquals("徐汇区漕溪北路88号", text(screen, R.id.et_sendsexpressaddress));
        type("陆家嘴环路1000号");
        type("天钥桥路100号");
        type("天钥桥路100号");
        type("漕溪北路300号");

        AddressActivity again = addressScreen();
        TestEnv.waitFor("history", () -> history(again).size() == 4);
        assertEquals(Arrays.asList("上海市漕溪北路300号", "上海市天钥桥路100号", "上海市陆家嘴环路1000号",
                AddressActivity.CLEAN_STR), history(again));
        ListView lv = again.findViewById(R.id.lv_sendsexpressaddress);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
        confirm("是否删除该条记录?").performClick();
        assertEquals(Arrays.asList("上海市漕溪北路300号", "上海市陆家嘴环路1000号", AddressActivity.CLEAN_STR),
                history(again));

        type("天钥桥路50号");
        AddressActivity third = addressScreen();
        TestEnv.waitFor("history", () -> history(third).size() == 4);
        ListView lv3 = third.findViewById(R.id.lv_sendsexpressaddress);
        lv3.performItemClick(null, 4, 4);
        confirm("是否清除历史记录?").performClick();
        assertEquals(0, history(third).size());
        AddressActivity last = addressScreen();
        TestEnv.settle(300);
        assertEquals(0, history(last).size());
    }

    /** J68 (list from the area database, located city, search), J67 city */
    @Test
    public void aCityFromTheListOrBySearch() {
        SharedHelper.getInstance().setLocationCity("上海市");
        AddressActivity screen = addressScreen();
        screen.findViewById(R.id.act_address_city).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        CityActivity city = TestEnv.deliver(CityActivity.class, request);
        assertEquals("上海市", text(city, R.id.view_city_location));
        ListView lv = city.findViewById(R.id.act_city_listView);
        List<String> cities = new ArrayList<>();
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            String name = ((CityCustom) lv.getItemAtPosition(i)).getCity();
            if (name.length() > 1) {
                cities.add(name);
            }
        }
        assertEquals(10, cities.size());
        assertTrue(cities.containsAll(Arrays.asList("北京市", "杭州市", "珠海市")));

        ((EditText) city.findViewById(R.id.act_city_et)).setText("hz");
        ListView found = city.findViewById(R.id.act_city_searchListView);
        TestEnv.waitFor("search", () -> found.getVisibility() == View.VISIBLE);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("杭州市", shadowOf(city).getResultIntent().getStringExtra("city"));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertEquals("杭州市", text(screen, R.id.act_address_city));
    }

    private static AddressInfo saveAddress(AddressEditActivity edit, String tag, String detail, String toast) {
        ((EditText) edit.findViewById(R.id.act_AddressEdit_tag)).setText(tag);
        ((EditText) edit.findViewById(R.id.act_AddressEdit_address)).setText(detail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(R.id.right_text).performClick();
        TestEnv.waitFor(toast, () -> ShadowToast.showedToast(toast));
        return edit.isFinishing() ? (AddressInfo) shadowOf(edit).getResultIntent().getSerializableExtra("AddressInfo") : null;
    }

    private static AddressEditActivity editScreen(Intent intent) {
        return TestEnv.deliver(AddressEditActivity.class, intent);
    }

    private static ListView used(AddressCommonlyUsedActivity screen) {
        return screen.findViewById(R.id.act_address_used_listView);
    }

    /** J70 (add, required fields, edit, geocoding as far as it goes), J69 */
    @Test
    public void addAndEditCommonAddresses() {
        TestEnv.login("13800000001", "secret1");
        AddressEditActivity add = editScreen(to(AddressEditActivity.class).putExtra("type", "add"));
        assertEquals(null, saveAddress(add, "家", " ", "标签或详细地址不能为空！"));
        AddressInfo home = saveAddress(add, "家", "徐汇区漕溪北路88号", "添加常用地址成功！");
        assertEquals("家", home.getTag());
        assertTrue(!home.getId().isEmpty());

        AddressCommonlyUsedActivity screen = TestEnv.deliver(AddressCommonlyUsedActivity.class,
                to(AddressCommonlyUsedActivity.class).putExtra("type", "address"));
        ListView lv = used(screen);
        TestEnv.waitFor("common addresses", () -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 0, 0);
        Intent request = shadowOf(screen).getNextStartedActivity();
        AddressEditActivity edit = editScreen(request);
        assertEquals("家", text(edit, R.id.act_AddressEdit_tag));
        // the address is geocoded through AMap's web service, which cannot be reached here
        TestEnv.waitFor("geocoding stops", () -> ShadowToast.showedToast("哎呀！您的网络可能有问题，检查一下网络连接吧！"));
        AddressInfo office = saveAddress(edit, "公司", "徐汇区天钥桥路100号", "编辑地址成功！");
        assertEquals(home.getId(), office.getId());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("公司", ((AddressInfo) lv.getItemAtPosition(0)).getTag());

        screen.findViewById(R.id.top_left_img).performClick();
        @SuppressWarnings("unchecked")
        List<AddressInfo> back = (List<AddressInfo>) shadowOf(screen).getResultIntent().getSerializableExtra("AddressInfoList");
        assertEquals("徐汇区天钥桥路100号", back.get(0).getDetail());

        AddressCommonlyUsedActivity reopened = TestEnv.deliver(AddressCommonlyUsedActivity.class, to(AddressCommonlyUsedActivity.class));
        TestEnv.waitFor("stored", () -> used(reopened).getAdapter().getCount() == 2);
        assertEquals("公司", ((AddressInfo) used(reopened).getItemAtPosition(0)).getTag());
    }

    /** J67 (the grid of common addresses), J70 (delete) */
    @Test
    public void theGridPicksACommonAddressAndDeleteRemovesIt() {
        TestEnv.login("13800000001", "secret1");
        saveAddress(editScreen(to(AddressEditActivity.class).putExtra("type", "add")), "家", "徐汇区漕溪北路88号", "添加常用地址成功！");

        AddressActivity screen = addressScreen();
        GridView grid = screen.findViewById(R.id.view_address_gridView);
        TestEnv.waitFor("grid", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        assertEquals("徐汇区漕溪北路88号",
                ((AddressInfo) shadowOf(screen).getResultIntent().getSerializableExtra("AddressInfo")).getDetail());

        AddressCommonlyUsedActivity list = TestEnv.deliver(AddressCommonlyUsedActivity.class, to(AddressCommonlyUsedActivity.class));
        TestEnv.waitFor("common addresses", () -> used(list).getAdapter().getCount() == 2);
        used(list).performItemClick(null, 0, 0);
        Intent request = shadowOf(list).getNextStartedActivity();
        AddressEditActivity edit = editScreen(request);
        edit.findViewById(R.id.act_AddressEdit_delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除地址吗？", ((TextView) d.findViewById(R.id.myDialog_text)).getText().toString());
        d.findViewById(R.id.myDialog_negativeButton).performClick();
        TestEnv.waitFor("deleted", edit::isFinishing);
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(1, used(list).getAdapter().getCount());

        AddressActivity after = addressScreen();
        TestEnv.settle(300);
        assertEquals(1, ((GridView) after.findViewById(R.id.view_address_gridView)).getAdapter().getCount());
    }

    /** J174 */
    @Test
    public void theAreaDatabase() {
        DialogAddressDB db = new DialogAddressDB(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("北京_110000", "上海_310000", "江苏_320000", "浙江_330000", "广东_440000"),
                db.getAllProInfoStrs());
        assertEquals(Arrays.asList("南京市_320100", "苏州市_320500"), db.getCityInfoStr("江苏", "320000"));
        assertEquals(db.getCityInfoStr("江苏", "320000"), db.getCityInfoStr("江苏", ""));
        assertEquals("330106", db.getId("西湖区", "杭州市"));
        assertEquals("浙江,杭州市,西湖区", db.getNames("330106"));
        assertEquals("浙江", db.getProNameforAreaId("330106"));
        assertEquals("杭州市", db.getNameForId("330106"));
        assertEquals("浙江,杭州市,西湖区_330106", db.judgeCounty("杭州", "西湖"));
        assertEquals("", db.judgeCounty("杭州", "浦东"));
        assertEquals(Arrays.asList("杭州市_330100", "海珠区_440105"), db.getNameforstr("hz"));
        assertEquals(10, db.findAllCity().size());
    }
}
