/*
 * Feeds a ListView from a list of PoiStr, one row per entry, showing the entry's tag and its area
 * names joined by spaces. The list is kept by reference, not copied, so rows show whatever the
 * list holds when the view asks for them.
 */
package com.example.joemi.tsingnus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each found location in a list cell: its name and its area names.
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<PoiStr> pois;

    public SearchAdapter(Context context, List<PoiStr> pois) {
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        // A null list makes this throw, so the constructor must be given a list, even an empty
        // one.
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is none to recycle; a recycled row has both texts
            // overwritten below, so no old values remain.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_item_pois, parent, false);
        }
        // areaName is joined with single spaces, e.g. 海淀区 and 清华园 give "海淀区 清华园".
        PoiStr poi = pois.get(position);
        ((TextView) convertView.findViewById(R.id.text_name)).setText(poi.tag);
        ((TextView) convertView.findViewById(R.id.text_addr)).setText(TextUtils.join(" ", poi.areaName));
        return convertView;
    }
}
