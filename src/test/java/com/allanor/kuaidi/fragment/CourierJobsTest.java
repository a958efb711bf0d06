/*
 * Drives the courier tab of the main sliding-menu activity through Robolectric, with TestEnv.start
 * before each test and TestEnv.stop after it. Each test builds the activity, checks the courier
 * radio button and finds the CourierFragment among the child fragments of content_frame.
 * openLocated first gives the device a location fix and waits until the nearby list holds the two
 * expected couriers. Helpers read the list through its adapter, tap rows, pick entries from the
 * title bar popup and read the number an activity dialled from its next started intent. Screens
 * the tab opens are built from the captured intents with TestEnv.deliver, and their results go
 * back to the main activity through receiveResult, so each screen is driven in the order the app
 * hands control over.
 */
package com.allanor.kuaidi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.activity.AddressActivity;
import com.allanor.kuaidi.activity.AgingPriceActivity;
import com.allanor.kuaidi.activity.CollectCourierActivity;
import com.allanor.kuaidi.activity.ExpressFirmActivity;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.NearByActivtiy;
import com.allanor.kuaidi.activity.SearchCourierActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.entity.NearbyInfo;
import com.amap.api.maps2d.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J37-J46: the 快递员 tab, its map, times and prices, hotlines and courier search. */
@RunWith(KuaidiTestRunner.class)
public class CourierJobsTest {

    /**
     * Expected courier names after a located start, in list order; they are compared with
     * List.equals, so both order and count must match.
     */
    private static final List<String> COURIERS = Arrays.asList("王师傅", "赵师傅");
    /**
     * Expected shop names, in list order, once the shop view is selected at the located address.
     */
    private static final List<String> SHOPS = Arrays.asList("申通快递徐汇分部", "韵达快递天钥桥路网点");

    /**
     * Set by open and read by every helper; tab stays null if no CourierFragment is found, and
     * view() then fails with a NullPointerException.
     */
    private SlidingMenuActivity main;
    private CourierFragment tab;

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the environment TestEnv.start sets up.
        TestEnv.start();
    }

    @After
    public void tearDown() {
        // Pairs with setUp; without it, state from one test could reach the next.
        TestEnv.stop();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before the tab is switched.
        main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_radio2)).setChecked(true);
        // Gives the tab switch time to run before the child fragments are scanned; the loop below
        // only finds the CourierFragment once it has been added.
        TestEnv.settle(200);
        // Keeps the last CourierFragment found; other child fragments of the content frame are
        // skipped.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof CourierFragment) {
                tab = (CourierFragment) f;
            }
        }
    }

    private void openLocated() {
        // The fix must be in place before open, because the tab asks for the location while it
        // starts; withoutAFixTheTabAsksForAnAddress shows what happens when it is missing.
        TestEnv.locate();
        open();
        // Polls until the adapter's names equal COURIERS; the label names the wait in a timeout
        // message.
        TestEnv.waitFor("nearby couriers", () -> names().equals(COURIERS));
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.lv_sendsexpress);
    }

    /**
     * Shops are read through the same cast, so the adapter holds NearbyInfo items in both the
     * courier and the shop view.
     */
    private NearbyInfo row(int i) {
        return (NearbyInfo) list().getAdapter().getItem(i);
    }

    /**
     * Collects getName() of each adapter item in position order, for whole-list comparisons.
     */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            out.add(row(i).getName());
        }
        return out;
    }

    private void tapRow(int i) {
        // Builds a fresh row view for position i and passes i as both position and id, as a click
        // on that row would.
        list().performItemClick(list().getAdapter().getView(i, null, list()), i, i);
    }

    /** Picks an entry of the title bar's ▼ menu (查时效和价格, 快递电话大全, 查询快递员, 收藏的快递员). */
    private Intent menu(int item) {
        // Tapping the right-hand title image opens the popup; its list is then clicked at position
        // item. The result is the activity that click started, or null when nothing was started.
        view(R.id.fragment_right_img1).performClick();
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.my_popu_listview);
        lv.performItemClick(lv.getAdapter().getView(item, null, lv), item, item);
        return shadowOf(main).getNextStartedActivity();
    }

    private String dialled(Activity from) {
        // The dial intent is the next activity started from the given activity; its data URI reads
        // like tel: followed by the number. Nothing started gives null and a NullPointerException
        // on the next line.
        Intent call = shadowOf(from).getNextStartedActivity();
        return call.getData().toString();
    }

    /** J37 */
    @Test
    public void theTabListsTheCouriersNearTheDevice() {
        openLocated();
        // The address label shows the address belonging to the fix, and the first row carries the
        // first courier's mobile.
        assertEquals("徐汇区漕溪北路88号", ((TextView) view(R.id.tv_sendsexpress_address)).getText().toString());
        assertEquals("13761000001", row(0).getMobile());
    }

    /** J37: no fix, no address */
    @Test
    public void withoutAFixTheTabAsksForAnAddress() {
        open();
        // Without a fix, open shows a location failure toast. Choosing the shop view then asks for
        // an address and loads nothing, so the adapter stays empty.
        assertTrue(ShadowToast.showedToast("定位失败"));
        view(R.id.view_shop_layout).performClick();
        assertTrue(ShadowToast.showedToast("请输入地址！"));
        assertEquals(0, list().getAdapter().getCount());
    }

    /** J38, J41, J42 */
    @Test
    public void shopsCouriersRowsAndCalls() {
        openLocated();
        // Switches to the shop view; the shop request is asynchronous, hence the waitFor.
        view(R.id.view_shop_layout).performClick();
        TestEnv.waitFor("nearby shops", () -> names().equals(SHOPS));
        // The call button sits inside the row view, so it is found on a view built by the adapter
        // rather than on the list.
        list().getAdapter().getView(0, null, list()).findViewById(R.id.item_nearBy_shop_call).performClick();
        assertEquals("tel:021-64000001", dialled(main));

        // The second shop has no page, so the tap only shows a toast and starts nothing.
        tapRow(1);
        assertTrue(ShadowToast.showedToast("该网点暂未提供其他信息"));
        tapRow(0);
        // The first shop opens a web page typed shopMain whose url ends with its brand code and
        // id.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("shopMain", page.getStringExtra("type"));
        assertTrue(page.getStringExtra("url").endsWith("&brand=sto&id=3101"));

        view(R.id.view_courier_layout).performClick();
        // Asserted without waiting: switching back must show the couriers at once, with no new
        // request to wait for.
        assertEquals(COURIERS, names());
        tapRow(0);
        page = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadWebActivity2.class.getName(), page.getComponent().getClassName());
        // A courier row opens LoadWebActivity2 with the courier's mobile, brand and name in the
        // url query.
        assertTrue(page.getStringExtra("url").contains("&cp=13761000001&brand=sto&name=王师傅"));
    }

    /** J39, J38 (no match) */
    @Test
    public void aBrandFiltersTheList() {
        openLocated();
        view(R.id.fragment_text_layout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The title text opens the brand picker typed nearBy.
        assertEquals(ExpressFirmActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("nearBy", pick.getStringExtra("type"));

        // The brand comes back under the key MyCustom, as the picker would return it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("MyCustom", brand("中通快递", "zt")));
        // The title shows the picked brand name shortened; here the four-character name becomes
        // its first two characters.
        assertEquals("中通", ((TextView) view(R.id.fragment_title)).getText().toString());
        // After the filter, only the courier of brand zt is left of the two.
        TestEnv.waitFor("zt couriers", () -> names().equals(Collections.singletonList("赵师傅")));

        view(R.id.fragment_text_layout).performClick();
        pick = shadowOf(main).getNextStartedActivity();
        // Reopening the picker hands it the brand now in use.
        assertEquals("zt", ((MyCustom) pick.getSerializableExtra("MyCustom")).getExpressCode());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("MyCustom", brand("韵达快递", "yd")));
        // No courier of brand yd is near the fix, so a toast reports that. The brand stays in
        // force, and the shop view below is filtered by it too.
        TestEnv.waitFor("no yd courier", () -> ShadowToast.showedToast("对不起，没有匹配的快递员！"));
        view(R.id.view_shop_layout).performClick();
        TestEnv.waitFor("yd shops", () -> names().equals(Collections.singletonList("韵达快递天钥桥路网点")));
    }

    /**
     * Builds the picker's result object with only a name and a code set.
     */
    private static MyCustom brand(String name, String code) {
        MyCustom c = new MyCustom();
        c.setExpressName(name);
        c.setExpressCode(code);
        return c;
    }

    /** J40 (with J67 typing the address) */
    @Test
    public void aTypedAddressReplacesTheFix() {
        openLocated();
        view(R.id.setAddress).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // TestEnv.deliver builds the AddressActivity from the captured request.
        AddressActivity address = TestEnv.deliver(AddressActivity.class, request);
        // The address screen starts with the city already filled in.
        assertEquals("上海市", ((TextView) address.findViewById(R.id.act_address_city)).getText().toString());
        ((EditText) address.findViewById(R.id.et_sendsexpressaddress)).setText("陆家嘴环路1000号");
        address.findViewById(R.id.tv_sendsexpressaddress).performClick();
        // Submitting a typed address finishes the screen, leaving a result for the tab.
        assertTrue(address.isFinishing());

        // Hands the address screen's result code and intent back to the main activity under the
        // original request.
        shadowOf(main).receiveResult(request, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // The label becomes the city followed by the typed text, and the list reloads for that
        // address instead of the fix.
        assertEquals("上海市陆家嘴环路1000号", ((TextView) view(R.id.tv_sendsexpress_address)).getText().toString());
        TestEnv.waitFor("couriers at the address", () -> names().equals(Collections.singletonList("钱师傅")));
    }

    /** J43, J157 */
    @Test
    public void theMapMarksCouriersAndShopsAndCountsCalls() throws Exception {
        openLocated();
        // The map button starts NearByActivtiy, which is built from that intent.
        view(R.id.view_map_layout).performClick();
        NearByActivtiy map = TestEnv.deliver(NearByActivtiy.class, shadowOf(main).getNextStartedActivity());
        // Five markers: the two couriers, the two shops and one for the address. The first carries
        // a NearbyInfo and the fifth the address string.
        TestEnv.waitFor("markers", () -> markers(map).size() == 5);
        Marker courier = markers(map).get(0);
        assertEquals("王师傅", ((NearbyInfo) courier.getObject()).getName());
        assertEquals("徐汇区漕溪北路88号", markers(map).get(4).getObject());

        // getInfoContents builds the info window for a marker; its phone icon dials that courier.
        map.getInfoContents(courier).findViewById(R.id.iv_markerCourier_phone).performClick();
        assertEquals("tel:13761000001", dialled(map));
        // The dial also reports the call to the backend; the test waits until the last call_tongji
        // answer is 0.
        TestEnv.waitFor("call counted", () -> Integer.valueOf(0).equals(BackendServer.lastAnswer("call_tongji")));

        AddressInfo far = new AddressInfo();
        far.setDetail("上海市浦东新区世纪大道1号");
        // A second map built straight from an AddressInfo extra, with an address where nothing is
        // near, ends in a nothing-found toast.
        Robolectric.buildActivity(NearByActivtiy.class, new Intent(main, NearByActivtiy.class)
                .putExtra("AddressInfo", far)).setup();
        TestEnv.waitFor("nothing near", () -> ShadowToast.showedToast("抱歉，暂时找不到快递员和网点!"));
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(NearByActivtiy map) {
        try {
            // Reads the private markers field by reflection, because the activity exposes no
            // getter for it.
            Field f = NearByActivtiy.class.getDeclaredField("markers");
            f.setAccessible(true);
            return (List<Marker>) f.get(map);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so the test fails at the call site.
            throw new RuntimeException(e);
        }
    }

    /** J44: areas from the area database, prices per brand, swap, no data, a brand back to the tab */
    @Test
    public void timesAndPricesBetweenTwoAreas() {
        openLocated();
        // Entry 0 of the title menu opens the time and price screen.
        Intent request = menu(0);
        AgingPriceActivity aging = TestEnv.deliver(AgingPriceActivity.class, request);
        ListView brands = aging.findViewById(R.id.sx_lv);
        // Each address field opens an area popup; pickArea fills province, city and county in
        // turn.
        aging.findViewById(R.id.tv_price_send).performClick();
        pickArea("上海", "上海市", "徐汇区");
        aging.findViewById(R.id.tv_price_destination).performClick();
        pickArea("浙江", "杭州市", "西湖区");
        // Prices load asynchronously; the adapter is null until the first answer arrives, hence
        // the null check. Three brands serve the route.
        TestEnv.waitFor("prices", () -> brands.getAdapter() != null && brands.getAdapter().getCount() == 3);
        // Each brand row shows the brand name, the price with its unit, the days and a percentage.
        View sto = brands.getAdapter().getView(0, null, brands);
        assertEquals("申通快递", ((TextView) sto.findViewById(R.id.tv_time_expressname)).getText().toString());
        assertEquals("12元", ((TextView) sto.findViewById(R.id.tv_time_wupin)).getText().toString());
        assertEquals("2天", ((TextView) sto.findViewById(R.id.one_day)).getText().toString());
        assertEquals("35%", ((TextView) sto.findViewById(R.id.tv_time_percent1)).getText().toString());

        // The swap icon exchanges origin and destination, so the origin now shows the former
        // destination county. The reverse route has a single brand.
        aging.findViewById(R.id.iv_price_icon).performClick();
        assertEquals("西湖区", ((TextView) aging.findViewById(R.id.tv_price_send)).getText().toString());
        TestEnv.waitFor("prices back", () -> brands.getAdapter().getCount() == 1);

        aging.findViewById(R.id.tv_price_destination).performClick();
        pickArea("北京", "北京市", "东城区");
        // A route without data hides the brand list and shows the no-data message in its place.
        TestEnv.waitFor("no prices", () -> brands.getVisibility() == View.GONE);
        assertEquals("对不起，暂无此区域的时效价格数据！",
                ((TextView) aging.findViewById(R.id.act_aging_nofind_text)).getText().toString());

        aging.findViewById(R.id.tv_price_destination).performClick();
        pickArea("上海", "上海市", "黄浦区");
        // A route with data shows the list again.
        TestEnv.waitFor("prices again", () -> brands.getVisibility() == View.VISIBLE);
        // A row's phone button dials that brand's hotline from the price screen.
        brands.getAdapter().getView(0, null, brands).findViewById(R.id.bt_time_phone).performClick();
        assertEquals("tel:95543", dialled(aging));
        // The send button finishes the screen with the brand as its result.
        brands.getAdapter().getView(0, null, brands).findViewById(R.id.bt_time_send).performClick();
        assertTrue(aging.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(aging).getResultCode(), shadowOf(aging).getResultIntent());
        // Once the result is fed back, the tab's title shows the full brand name and the list
        // shows only that brand's couriers.
        assertEquals("申通快递", ((TextView) view(R.id.fragment_title)).getText().toString());
        TestEnv.waitFor("sto couriers", () -> names().equals(Collections.singletonList("王师傅")));
    }

    /**
     * Clicks one name in each of the three area columns, province first, since picking a column
     * fills the one after it. The names must be given in that order.
     */
    private static void pickArea(String... names) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] columns = { R.id.popup_address_province, R.id.popup_address_city, R.id.popup_address_county };
        for (int c = 0; c < 3; c++) {
            ListView lv = popup.findViewById(columns[c]);
            int p = 0;
            // A linear search by item equality with no bound check; a name that is absent runs p
            // past the adapter's count.
            while (!names[c].equals(lv.getAdapter().getItem(p))) {
                p++;
            }
            lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
        }
    }

    /** J45 */
    @Test
    public void theHotlineListDialsTheBrandsNumber() {
        openLocated();
        // Entry 1 opens ExpressFirmActivity typed call, listing brands with their hotlines.
        Intent intent = menu(1);
        assertEquals("call", intent.getStringExtra("type"));
        ExpressFirmActivity hotlines = TestEnv.deliver(ExpressFirmActivity.class, intent);
        ListView lv = hotlines.findViewById(R.id.lv_expressfirm);
        int sf = 0;
        // Finds the row whose brand code is sf, wherever the list places it.
        while (!"sf".equals(((MyCustom) lv.getAdapter().getItem(sf)).getExpressCode())) {
            sf++;
        }
        lv.performItemClick(lv.getAdapter().getView(sf, null, lv), sf, sf);
        assertEquals("tel:95338", dialled(hotlines));
        // Dialling leaves the hotline list open, unlike the brand picker, which returns a result.
        assertFalse(hotlines.isFinishing());
    }

    /** J47 reach: 收藏的快递员 asks a logged-out user to log in first */
    @Test
    public void favouriteCouriersNeedALogin() {
        openLocated();
        // Entry 3 sends a logged-out user to LoginActivity, with collectCourier as the service to
        // resume after login.
        Intent login = menu(3);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("collectCourier", login.getStringExtra("service"));
        TestEnv.login("13800000001", "secret1");
        // After TestEnv.login, the same entry opens CollectCourierActivity directly.
        assertEquals(CollectCourierActivity.class.getName(), menu(3).getComponent().getClassName());
    }

    /** J46 */
    @Test
    public void searchingACourierByMobile() {
        openLocated();
        // Entry 2 opens the courier search screen.
        SearchCourierActivity search = TestEnv.deliver(SearchCourierActivity.class, menu(2));
        EditText mobile = search.findViewById(R.id.act_searchCourier_et);
        // A seven-digit input is refused locally with a toast before any request is sent.
        mobile.setText("1376100");
        search.findViewById(R.id.act_searchCourier_tv).performClick();
        assertTrue(ShadowToast.showedToast("请输入正确的手机号！"));

        // A well-formed number that no courier has shows the not-found view, after the search
        // request returns.
        mobile.setText("13900000000");
        search.findViewById(R.id.act_searchCourier_tv).performClick();
        TestEnv.waitFor("not found", () -> search.findViewById(R.id.act_searchCourier_nofind).getVisibility() == View.VISIBLE);

        mobile.setText("13761000003");
        search.findViewById(R.id.act_searchCourier_tv).performClick();
        // A known number finishes the search screen and opens the courier page typed courierMain,
        // with mobile, brand and name in the url.
        TestEnv.waitFor("courier page", search::isFinishing);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals("courierMain", page.getStringExtra("type"));
        assertTrue(page.getStringExtra("url").contains("&cp=13761000003&brand=sf&name=钱师傅"));
    }
}
