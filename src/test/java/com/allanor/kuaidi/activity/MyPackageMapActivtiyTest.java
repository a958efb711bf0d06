/*
 * Drives the package map screen through Robolectric against the test backend. setUp starts the
 * environment and feeds the location service a GPS fix, and each test logs in. Both tests open the
 * map with the intent that the main screen's title icon starts, so the map gets what a real tap
 * would send. The first test uploads three express numbers and waits for the server to hold them,
 * then checks the cards, markers, pager arrows, zoom and the card tap. The second test uploads
 * nothing and expects the no-data toast.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.TestEnv;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.fragment.FindExpressFragment;
import com.allanor.kuaidi.service.DataMgr;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ExpressHandlers;

/** J36: the package map, opened from the main screen's title icon. */
@RunWith(KuaidiTestRunner.class)
public class MyPackageMapActivtiyTest {

    /**
     * Application context, used for the location service lookup in setUp and for DataMgr in the
     * first test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.start();
        // The GPS provider is enabled and given a fix stamped with the current time, all before
        // any test builds the map.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.1950);
        here.setLongitude(121.4370);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    @After
    public void tearDown() {
        // Pairs with TestEnv.start in setUp.
        TestEnv.stop();
    }

    /** J36 */
    @Test
    public void theUsersPackagesShowAsMarkersAndCards() {
        String user = TestEnv.login("13812345678", "secret1");
        List<ExpressInfo> numbers = new ArrayList<ExpressInfo>();
        numbers.add(info("368000000001", "sto"));
        numbers.add(info("758000000001", "zt"));
        numbers.add(info("D1000000001", "yt"));
        // The numbers go up through DataMgr with a main-looper handler. The test moves on only
        // once the backend lists exactly three records for this user, so the map is not built
        // before the upload lands.
        DataMgr.getInstance(app).addExpressNoToService(numbers, new Handler(Looper.getMainLooper()));
        TestEnv.waitFor("the numbers on the server", () -> ExpressHandlers.records(user).size() == 3);

        // Built from the intent that openFromMainScreen captured, not from a hand-made one.
        MyPackageMapActivtiy map = Robolectric.buildActivity(MyPackageMapActivtiy.class, openFromMainScreen()).setup().get();
        ViewPager cards = (ViewPager) map.findViewById(R.id.packageMap_viewPager);
        // The card adapter is only read once it has been set.
        TestEnv.waitFor("the package cards", () -> cards.getAdapter() != null);
        assertEquals(View.VISIBLE, map.findViewById(R.id.packageMap_viewPager_layout).getVisibility());
        // Three numbers were uploaded, yet two cards are expected: the 758 number first, the 368
        // number second, and no card for the yt number.
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals("中通快递  758000000001", text(cards, 0));
        assertEquals("申通快递  368000000001", text(cards, 1));

        AMap amap = ((MapView) map.findViewById(R.id.packageMap_mapView)).getMap();
        List<LatLng> at = new ArrayList<LatLng>();
        for (Marker m : amap.getMapScreenMarkers()) {
            at.add(m.getPosition());
        }
        // Markers are compared by position and two positions are pinned; on failure the message
        // lists every marker position found.
        assertTrue(at.toString(), at.contains(new LatLng(31.1910, 121.4405)));
        assertTrue(at.toString(), at.contains(new LatLng(31.1965, 121.4385)));

        // On card 0 the left arrow only shows the start-of-list toast. The right arrow moves to
        // card 1, and a second right tap on the last card shows the end-of-list toast instead of
        // moving.
        map.findViewById(R.id.packageMap_iv_left).performClick();
        assertTrue(ShadowToast.showedToast("已经到头啦..."));
        map.findViewById(R.id.packageMap_iv_right).performClick();
        assertEquals(1, cards.getCurrentItem());
        map.findViewById(R.id.packageMap_iv_right).performClick();
        assertTrue(ShadowToast.showedToast("已经到底啦..."));

        // The zoom is read before the zoom-out click and again after 1500 ms of settling, so the
        // check holds whatever the starting level was.
        float zoom = amap.getCameraPosition().zoom;
        map.findViewById(R.id.zoomOut).performClick();
        TestEnv.settle(1500);
        assertTrue(amap.getCameraPosition().zoom < zoom);

        // Tapping the second card opens that package's result screen. express_no carries the
        // company code "sto" and order_number carries the tracking number.
        page(cards, 1).performClick();
        Intent result = shadowOf(map).getNextStartedActivity();
        assertEquals(FindExpressResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("sto", result.getStringExtra("express_no"));
        assertEquals("368000000001", result.getStringExtra("order_number"));
    }

    /** J36 */
    @Test
    public void withoutPackagesTheMapSaysSo() {
        TestEnv.login("13812345678", "secret1");
        Robolectric.buildActivity(MyPackageMapActivtiy.class, openFromMainScreen()).setup();
        // The test passes once this toast has been shown; no cards are checked.
        TestEnv.waitFor("the answer", () -> ShadowToast.showedToast("没有获取到包裹地图数据"));
    }

    /** Taps the package-map icon in the title of the main screen's first tab. */
    private static Intent openFromMainScreen() {
        // A fresh main screen is built and given 300 ms to settle before its fragments are
        // searched.
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        TestEnv.settle(300);
        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The title icon is tapped only in the FindExpressFragment child of the content_frame
        // fragment. If no such child is found, nothing is started and reading the intent below
        // fails.
        for (Fragment tab : content.getChildFragmentManager().getFragments()) {
            if (tab instanceof FindExpressFragment) {
                tab.getView().findViewById(R.id.fragment_right_img1).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPackageMapActivtiy.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The card of the package at position (the pager holds every card). */
    private static View page(ViewPager cards, int position) {
        // Relies on the pager's child at index position being that card.
        return cards.getChildAt(position);
    }

    private static String text(ViewPager cards, int position) {
        // The card's remark text joins the company name and the number with two spaces, e.g. "申通快递
        // 368000000001".
        return ((TextView) page(cards, position).findViewById(R.id.item_where_package_remark)).getText().toString();
    }

    private static ExpressInfo info(String no, String code) {
        // Only the number and the company code are set; every other field keeps its default.
        ExpressInfo e = new ExpressInfo();
        e.setExpressNo(no);
        e.setExpressCode(code);
        return e;
    }
}
