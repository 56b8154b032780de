/*
 * Shows a map centred on the device's position and plots points from a keyword search limited to a
 * range of headings. The location listener stores the position in the static ll, which dirSearch,
 * onActivityResult and SearchActivity all read; compass updates are ignored until it is set. A
 * compass heading or a typed heading calls dirSearch. Its background thread fetches JSON and
 * passes a PoiStr list to handler, which draws the points on the UI thread. Keyword choice happens
 * in SearchActivity, which returns through onActivityResult using the shared statics keyWords,
 * poiStr and focusPoi.
 */
package com.example.joemi.tsingnus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Message codes from dirSearch's worker thread to handler; SearchActivity keeps its own
     * separate codes for its own handler.
     */
    final static int DIRSEARCH = 1;
    final static int FAILED = 2;
    /**
     * Last known position, null until the first location callback; static so SearchActivity can
     * read it too.
     */
    static LatLng ll = null;
    /**
     * Heading in whole degrees from the last compass callback, truncated from the sensor's float.
     */
    static int dirValue;
    /**
     * Keyword sent as q by dirSearch; SearchActivity overwrites it with the user's text before
     * finishing, and onActivityResult copies it into keyTextView.
     */
    public static String keyWords = "清华";
    /**
     * Results of the latest direction search, replaced as a whole by handler on each DIRSEARCH
     * message.
     */
    static List<PoiStr> dirPoi = new ArrayList<PoiStr>();

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    LocationClient locationClient = null;
    OrientationListener_ orientationListener = null;

    EditText dirEditText = null;
    TextView keyTextView = null;

    /**
     * Created on the main thread, so handleMessage runs on the UI thread and is the only place
     * worker results reach the map. A DIRSEARCH message clears every overlay, which also removes
     * any focus marker from a keyword search, then draws one marker per point.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DIRSEARCH) {
                dirPoi = (List<PoiStr>) msg.obj;
                mBaiduMap.clear();
                BitmapDescriptor bit = BitmapDescriptorFactory.fromResource(R.drawable.track_map_icon);
                for (int i = 0; i < dirPoi.size(); i++) {
                    // Markers use the lat/lng that PoiStr derived from the server's Mercator x/y.
                    LatLng latLng = new LatLng(dirPoi.get(i).lat, dirPoi.get(i).lng);
                    OverlayOptions options = new MarkerOptions().position(latLng).icon(bit);
                    mBaiduMap.addOverlay(options);
                }
            } else if (msg.what == FAILED) {
                Toast.makeText(MainActivity.this, "Search failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView inflates the layout holding the
        // MapView, as that SDK requires.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        mMapView = findViewById(R.id.bmapView);
        dirEditText = findViewById(R.id.dir_edit_text);
        keyTextView = findViewById(R.id.key_text_view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //清空地图覆盖物
        mBaiduMap.clear();

        // Starting zoom; the first location callback changes it to 18.
        MapStatus mapStatus = new MapStatus.Builder()
                .zoom(15).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

        locationClient = new LocationClient(getApplicationContext());
        initLocation();
        // Each callback stores ll, gives accuracy and direction to the location layer, pans to the
        // new position and zooms to 18; until this runs, compass updates and searches have no
        // position to use.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                Toast.makeText(MainActivity.this, ll.latitude + "," + ll.longitude, Toast.LENGTH_SHORT).show();
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(bdLocation.getDirection())
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude())
                        .build();
                mBaiduMap.setMyLocationData(data);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                MapStatus mapStatus = new MapStatus.Builder().zoom(18).build();
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            }
        });
        locationClient.start();

        // The callback is attached before start because OrientationListener_ calls it on every
        // large enough change without checking for null.
        initOrientationListener();
        orientationListener.start();

        //指南针文本输入框监听
        dirEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search, and only when both a
                // heading and a keyword are present; returning false leaves the default editor
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(dirEditText.getText()) &&
                            !TextUtils.isEmpty(keyTextView.getText())) {
                        // The heading is reduced modulo 360 and widened by 10 degrees each way,
                        // e.g. 370 gives 10 and the range 0 to 20, while 5 gives -5 to 15; the
                        // bounds are not wrapped.
                        int dirMean = Integer.parseInt(dirEditText.getText().toString()) % 360;
                        dirSearch(dirMean - 10, dirMean + 10, 20);
                    }
                }
                return false;
            }
        });

        //关键词输入框监听
        keyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                // Request code 200 is matched in onActivityResult.
                startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * Asks for a high-accuracy position with GPS on and the address, description and POI extras
     * off; it runs before the listener is registered and the client is started.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度

        // A scan span of 0 requests a single position instead of periodic updates, so ll is set
        // once per start of the client.
        int span = 0;
        option.setScanSpan(span);
        option.setIsNeedAddress(false);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    /**
     * Each heading change that passes the listener's 1-degree filter redraws the location arrow
     * along the heading, rotates the map to match and searches 15 degrees either side; e.g. a
     * reading of 123.7 becomes dirValue 123 and the range 108 to 138.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationListener_(getApplicationContext());
        orientationListener.setOnOrientationListener(new OrientationListener_.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // Headings that arrive before the first position are dropped, because the location
                // data and dirSearch below both need ll.
                if (ll == null) return;
                dirValue = (int) x;
                //清除图上覆盖物
                mBaiduMap.clear();
                //设置当前位置
                MyLocationData data = new MyLocationData.Builder()
                        .direction(x)
                        .latitude(ll.latitude)
                        .longitude(ll.longitude).build();
                mBaiduMap.setMyLocationData(data);

                //更新用户位置图标
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_landing_arrow);
                MyLocationConfiguration configuration = new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true, currentMarker);
                mBaiduMap.setMyLocationConfigeration(configuration);

                MapStatus mapStatus = new MapStatus.Builder().rotate(x).build();
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

                // Results arrive later through handler, which clears the map again before drawing
                // its markers.
                dirSearch(dirValue - 15, dirValue + 15, 20);

            }
        });
    }

    /**
     * Returns the map to its plain view: no overlays, compass updates off, rotation 0 and centred
     * on ll. getState guards stop, because stop unregisters from a sensor manager that only start
     * sets.
     */
    private void clearAll() {
        mBaiduMap.clear();
        if (orientationListener.getState())
            orientationListener.stop();
        MapStatus mapStatus = new MapStatus.Builder().rotate(0).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
    }


    //    ActionBar配置
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //activity 生命周期动作
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location and compass updates are stopped here so that neither callback touches the map
        // after mMapView is destroyed.
        locationClient.stop();
        if (orientationListener.getState())
            orientationListener.stop();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity's resume and pause forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    //activity回传动作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 20 comes from the search page's view-all button: every point in
        // SearchActivity.poiStr is drawn and the map pans back to ll.
        if (requestCode == 200 && resultCode == 20) {
            Toast.makeText(this, "From Search Activity, View all", Toast.LENGTH_SHORT).show();
            mBaiduMap.clear();
            // keyWords was set by SearchActivity just before it finished, so the label and later
            // direction searches use the new keyword.
            keyTextView.setText(keyWords);
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);//设置当前位置
            mBaiduMap.animateMapStatus(mapStatusUpdate);

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.track_map_icon);
            for (int i = 0; i < SearchActivity.poiStr.size(); i++) {
                LatLng latLng = new LatLng(SearchActivity.poiStr.get(i).lat,
                        SearchActivity.poiStr.get(i).lng);
                OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap);
                mBaiduMap.addOverlay(options);
            }
        }
        // Result code 10 comes from picking one list item: the map pans to SearchActivity.focusPoi
        // and shows only its focus marker.
        if (requestCode == 200 && resultCode == 10) {
            Toast.makeText(this, "From Search Activity, That's it", Toast.LENGTH_SHORT).show();
            mBaiduMap.clear();
            keyTextView.setText(keyWords);

            LatLng latLng = new LatLng(SearchActivity.focusPoi.getLat(), SearchActivity.focusPoi.getLng());
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.animateMapStatus(mapStatusUpdate);

            BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_focus_marka);
            OverlayOptions options = new MarkerOptions().position(latLng).icon(currentMarker);
            mBaiduMap.addOverlay(options);
        }
    }

    // 在后台线程中按方向区间请求搜索结果
    private void dirSearch(final int from, final int to, final int k) {
        // from, to and k go to the server unchanged as a, b and k. The thread reads ll and
        // keyWords when it runs, so a null ll throws inside the try and is reported as FAILED.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The query carries x and y in Mercator metres, the same projection that
                    // PoiStr inverts on the answers.
                    double x = Mercator.getx(ll.longitude);
                    double y = Mercator.gety(ll.latitude);
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    // The tsingnus.dirsearch.server system property can override the base URL;
                    // only the keyword is URL-encoded, and the numbers are appended as Java
                    // formats them.
                    String urlStr = System.getProperty("tsingnus.dirsearch.server", "http://203.0.113.38:8080") + "/directionsearch/sword.jsp?q=" + URLEncoder.encode(keyWords, "UTF-8") +
                            "&x=" + x + "&y=" + y + "&k=" + k + "&a=" + from + "&b=" + to;
                    Log.i("In search:", urlStr);
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream inStream = conn.getInputStream();

                    // The whole body is buffered in 1 KB reads, and the finally block closes the
                    // stream and connection even if reading fails.
                    try {
                        int len;
                        while ((len = inStream.read(data)) != -1)
                            outStream.write(data, 0, len);
                    } finally {
                        inStream.close();
                        conn.disconnect();
                    }

                    String jsonString = new String(outStream.toByteArray());
                    Log.i("In Search:", jsonString);

                    // The response must be a JSON object whose answers array holds objects with x,
                    // y and tag as strings; any other shape throws and the whole search becomes
                    // FAILED, with no partial list.
                    JSONObject object = new JSONObject(jsonString);
                    JSONArray array = (JSONArray) object.get("answers");
                    List<PoiStr> found = new ArrayList<PoiStr>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject spot = (JSONObject) array.get(i);
                        found.add(new PoiStr(Double.parseDouble((String) spot.get("x")),
                                Double.parseDouble((String) spot.get("y")),
                                (String) spot.get("tag")));
                    }
                    Message message = new Message();
                    message.what = DIRSEARCH;
                    message.obj = found;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.i("Exception In dirSearch:", e.toString());
                    handler.sendEmptyMessage(FAILED);
                }
            }
        }.start();
    }
}
