/*
 * Robolectric tests that drive MainActivity and the SearchActivity it starts, with SearchServer
 * running on a loopback port for the whole class. open() gives the device a GPS fix and then
 * launches the activity; search() taps the keyword field, builds the SearchActivity from the
 * captured intent, types, and waits for its list; handBack() replays that activity's result code
 * into MainActivity. Search answers come back as handler messages on the main looper, so the waits
 * sleep and idle that looper in turn. The map's recorded fields (markers, target, zoom, rotate)
 * are what the assertions read back.
 */
package com.example.joemi.tsingnus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import searchserver.SearchServer;

/** Drives the app's features from MainActivity, with the search servers' replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The device position open() simulates; the tests compare map targets and the first toast
     * against it.
     */
    static final double LAT = 40.0, LNG = 116.322;
    static HttpServer server;
    /**
     * Set by search() and replayed by handBack(), so handBack needs a search() call earlier in the
     * same test.
     */
    ShadowActivity.IntentForResult started;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes a free port; the POI file is read from a path relative to the working
        // directory, so the tests must run from the project root.
        server = SearchServer.start(0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both search kinds get the same address, since the one server answers both paths.
        System.setProperty("tsingnus.search.server", address);
        System.setProperty("tsingnus.dirsearch.server", address);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        // These are static fields and keep their values between tests in one JVM, so each test is
        // reset to the keyword 清华 and no position.
        MainActivity.keyWords = "清华";
        MainActivity.ll = null;
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches MainActivity with the device at (LAT, LNG). */
    MainActivity open() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        // Sets the last known GPS position, which the location client reads when it starts and
        // posts to its listeners on the main thread.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so
        // queued answers are handled; the final assert fails the test on a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits, without handling it, until a search's answer of that kind is queued for the handler. */
    static void awaitQueued(Handler handler, int what) throws InterruptedException {
        // Unlike await(), this never idles the looper, so the message stays queued and unhandled.
        for (int i = 0; i < 500 && !handler.hasMessages(what); i++) Thread.sleep(10);
        assertTrue(handler.hasMessages(what));
    }

    /** Leaves time for a search that should not have started to answer. */
    static void settle() throws InterruptedException {
        // 300 ms followed by a drain of the main looper: any answer that came in would be handled
        // before the following assert.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the keyword field, then types the text into the SearchActivity it starts and waits for the list. */
    SearchActivity search(MainActivity main, String text) throws InterruptedException {
        main.keyTextView.performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        // The tap must start SearchActivity for a result; the same intent builds it on the next
        // line.
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        search.editText.setText(text);
        // The adapter is set only once an answer list is shown, so non-null means the first answer
        // arrived.
        await(() -> search.adapter != null);
        return search;
    }

    void handBack(MainActivity main, SearchActivity search) {
        assertTrue(search.isFinishing());
        // The result carries no data intent, only the result code.
        shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), null);
    }

    static void assertAt(double lat, double lng, LatLng at) {
        // Coordinates match within 1e-6 degrees.
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lng, at.longitude, 1e-6);
    }

    static void assertMarkers(BaiduMap map, int count, int icon) {
        assertEquals(count, map.markers.size());
        for (MarkerOptions marker : map.markers) assertEquals(icon, marker.icon.resourceId);
    }

    static void assertMenu(Activity activity) {
        // Checks that the menu is created and that the settings item is handled (both return
        // true).
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void opensTheMap() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertNotNull(main.mMapView);
        assertNotNull(main.dirEditText);
        assertNotNull(main.keyTextView);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, main.mBaiduMap.mapType);
        assertTrue(main.mBaiduMap.myLocationEnabled);
        // The zoom before any position is known; locatesTheUser expects 18 after one.
        assertEquals(15, main.mBaiduMap.zoom, 0);
        assertNotNull(main.getActionBar());
        assertMenu(main);
        assertMenu(Robolectric.setupActivity(SearchActivity.class));
        // The map view records each lifecycle call it gets, so these asserts check the activity
        // forwards resume, pause and destroy.
        assertEquals("resumed", main.mMapView.state);
        controller.pause();
        assertEquals("paused", main.mMapView.state);
        controller.stop().destroy();
        assertEquals("destroyed", main.mMapView.state);
    }

    @Test
    public void locatesTheUser() {
        MainActivity main = open();
        // Double concatenation gives "40.0,116.322" here.
        assertEquals(LAT + "," + LNG, ShadowToast.getTextOfLatestToast());
        assertAt(LAT, LNG, main.mBaiduMap.target);
        assertEquals(18, main.mBaiduMap.zoom, 0);
        assertEquals(LAT, main.mBaiduMap.myLocationData.latitude, 0);
    }

    @Test
    public void keywordSearchListsTheAnswers() throws Exception {
        SearchActivity search = search(open(), "清华");
        assertEquals(View.VISIBLE, search.viewAllButton.getVisibility());
        // The 清华 query gives 8 answers, and the view-all button is visible once they are listed.
        assertEquals(8, search.adapter.getCount());
        View row = search.adapter.getView(0, null, search.searchResultView);
        assertEquals("清华大学图书馆", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        // The second text is the area names joined by a space.
        assertEquals("海淀区 清华园", ((TextView) row.findViewById(R.id.text_addr)).getText().toString());
    }

    @Test
    public void viewAllMarksEachAnswer() throws Exception {
        MainActivity main = open();
        SearchActivity search = search(main, "清华");
        search.viewAllButton.performClick();
        handBack(main, search);
        assertEquals("清华", main.keyTextView.getText().toString());
        assertAt(LAT, LNG, main.mBaiduMap.target);
        // All 8 answers are marked with the track icon while the map stays centred on the user.
        assertMarkers(main.mBaiduMap, 8, R.drawable.track_map_icon);
    }

    @Test
    public void pickingOneFocusesIt() throws Exception {
        MainActivity main = open();
        SearchActivity search = search(main, "清华");
        search.editText.setText("清华园");
        // Message 0 on the search handler is the answer to 清华园, left queued.
        awaitQueued(search.handler, 0);
        // the answer to 清华园 has come but is not shown yet: the tap picks from the list on screen
        search.searchResultView.performItemClick(null, 2, 2);
        handBack(main, search);
        // (40.0040, 116.3265) is the third row of the 清华 list, the one at position 2.
        assertAt(40.0040, 116.3265, main.mBaiduMap.target);
        // A single pick replaces any markers with one focus marker at the picked place.
        assertMarkers(main.mBaiduMap, 1, R.drawable.icon_focus_marka);
        assertAt(40.0040, 116.3265, main.mBaiduMap.markers.get(0).position);
    }

    @Test
    public void directionSearchByBearing() throws Exception {
        MainActivity main = open();
        main.dirEditText.setText("230");
        // keyWords is set in setUp, yet the keyword field is still empty, and the assert below
        // needs the map to get no markers from this bearing.
        main.dirEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("no keyword shown: nothing asked", 0, main.mBaiduMap.markers.size());

        SearchActivity search = search(main, "清华");
        search.viewAllButton.performClick();
        handBack(main, search);
        main.dirEditText.setText("");
        // An empty bearing must leave the 8 view-all markers in place.
        main.dirEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("empty field: nothing asked", 8, main.mBaiduMap.markers.size());

        main.dirEditText.setText("230");
        main.dirEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The answer to bearing 230 is queued but not handled before the second search is sent.
        awaitQueued(main.handler, MainActivity.DIRSEARCH);
        main.dirEditText.setText("0");
        main.dirEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(300);
        // Runs queued tasks one at a time, at most 10, stopping at the first change to the 8
        // markers; the asserts then require that change to be the single marker from the bearing 0
        // search, though the 230 answer was queued first.
        for (int i = 0; i < 10 && main.mBaiduMap.markers.size() == 8; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("the answer due north came before the one to 230 was drawn", 1, main.mBaiduMap.markers.size());
        assertMarkers(main.mBaiduMap, 1, R.drawable.track_map_icon);
        assertAt(39.9925, 116.3125, main.mBaiduMap.markers.get(0).position);
    }

    @Test
    public void compassTurnsTheMapAndSearches() throws Exception {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added before the activities are built, so they have one to
        // listen to.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        ActivityController<MainActivity> unlocated = Robolectric.buildActivity(MainActivity.class).setup();
        // values[0] = 250 is the heading sent to the listeners.
        SensorEvent event = SensorEventBuilder.newBuilder(compass, new float[] {250, 0, 0}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // With no position yet the heading does not turn the map, so rotate keeps its default 0.
        assertEquals("no position yet: the map stays", 0, unlocated.get().mBaiduMap.rotate, 0);
        unlocated.pause().stop().destroy();

        MainActivity main = open();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // Once located, the heading turns the map to 250 and the user is drawn with the arrow
        // marker.
        assertEquals(250, main.mBaiduMap.rotate, 0);
        assertEquals(R.drawable.icon_landing_arrow, main.mBaiduMap.myLocationConfiguration.customMarker.resourceId);
        // The heading also starts a direction search, whose 2 answers become track markers.
        await(() -> main.mBaiduMap.markers.size() == 2);
        assertMarkers(main.mBaiduMap, 2, R.drawable.track_map_icon);

        // 250.5 is only 0.5 from the current 250, so this event must leave rotate at 250.
        event.values[0] = 250.5f;
        shadowOf(sensors).sendSensorEventToListeners(event);
        assertEquals("a change of one degree or less is ignored", 250, main.mBaiduMap.rotate, 0);
    }
}
