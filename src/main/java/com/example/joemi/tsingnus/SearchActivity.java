/*
 * Lets the user type a keyword, searches around MainActivity.ll on each text change and lists the
 * results. The worker thread in search parses the JSON into PoiStr objects and posts them to
 * handler, which stores them in the static poiStr and builds the list adapter. Picking an item or
 * pressing the view-all button writes the typed text to MainActivity.keyWords and finishes with
 * result 10 or 20. MainActivity then reads poiStr or focusPoi directly.
 */
package com.example.joemi.tsingnus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {

    EditText editText;
    Button viewAllButton;
    ListView searchResultView;
    /**
     * Static so that MainActivity can draw these after this activity finishes; it keeps the last
     * delivered result across visits.
     */
    static List<PoiStr> poiStr = new ArrayList<PoiStr>();
    SearchAdapter adapter = null;
    /**
     * The item picked from the list, which MainActivity reads for result code 10.
     */
    static PoiStr focusPoi;

    private static final int COMPLETED = 0;
    private static final int FAILED = 1;

    /**
     * Created on the main thread, so list and button updates run on the UI thread. Each completed
     * search replaces poiStr and gets a new adapter; because every keystroke starts its own
     * request, the list shows whichever response is handled last.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                poiStr = (List<PoiStr>) msg.obj;
                viewAllButton.setVisibility(View.VISIBLE);
                adapter = new SearchAdapter(SearchActivity.this, poiStr);
                searchResultView.setAdapter(adapter);
            } else if (msg.what == FAILED) {
                Toast.makeText(SearchActivity.this, "Search failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        editText = findViewById(R.id.edit_text);
        viewAllButton = findViewById(R.id.button);
        searchResultView = findViewById(R.id.poi_list);
        viewAllButton.setVisibility(View.INVISIBLE);

        //在地图中显示全部的搜索内容, viewAllButton为了保证在显示结果列表后才能使用
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.keyWords = editText.getText().toString();
                // MainActivity reads 20 as show every result.
                SearchActivity.this.setResult(20);
                SearchActivity.this.finish();
            }
        });
        searchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.keyWords = editText.getText().toString();
                // position indexes poiStr because the adapter was built from that same list.
                focusPoi = poiStr.get(position);
                // MainActivity reads 10 as focus on this single item.
                SearchActivity.this.setResult(10);
                SearchActivity.this.finish();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the text, including clearing it, starts a new request on its own
                // thread.
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void search() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.i("In Search:", "begin");
                    Log.i("In Search:", poiStr.size()+"");
                    // Reads the static position from MainActivity; if none has arrived, ll is
                    // null, the access throws and FAILED is posted.
                    double x = Mercator.getx(MainActivity.ll.longitude);
                    double y = Mercator.gety(MainActivity.ll.latitude);
                    String content = editText.getText().toString();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];

                    // The tsingnus.search.server system property can override the base URL; the
                    // typed text is URL-encoded, and k is fixed at 100.
                    String urlStr = System.getProperty("tsingnus.search.server", "http://203.0.113.85") + "/fcgi-bin/brtree/BRTree.fcgi/?q=" + URLEncoder.encode(content, "UTF-8") +
                                    "&x=" + x + "&y=" + y + "&k=100";
                    Log.i("In search:", urlStr);
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream inStream = conn.getInputStream();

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

                    // Each answer needs uid, x, y and tag as strings, plus areaname and
                    // categoryname arrays of strings; one missing or wrongly typed field aborts
                    // the parse and posts FAILED instead of a partial list.
                    JSONObject object = new JSONObject(jsonString);
                    JSONArray array = (JSONArray) object.get("answers");
                    List<PoiStr> found = new ArrayList<PoiStr>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject spot = (JSONObject) array.get(i);
                        JSONArray areanames = (JSONArray) spot.get("areaname");
                        JSONArray categorynames = (JSONArray) spot.get("categoryname");
                        ArrayList<String> areaNameList = new ArrayList<String>();
                        ArrayList<String> categoryNameList = new ArrayList<String>();

                        for (int j = 0; j < areanames.length(); j++) {
                            areaNameList.add((String) areanames.get(j));
                        }
                        for (int j = 0; j < categorynames.length(); j++) {
                            categoryNameList.add((String) categorynames.get(j));
                        }
                        found.add(new PoiStr((String) spot.get("uid"),
                                        Double.parseDouble((String) spot.get("x")),
                                        Double.parseDouble((String) spot.get("y")),
                                        (String) spot.get("tag"),
                                        areaNameList, categoryNameList));
                    }
                    Message message = new Message();
                    message.what = COMPLETED;
                    message.obj = found;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.i("In Serch()", e.toString());
                    handler.sendEmptyMessage(FAILED);
                }
            }
        }.start();
    }
}
