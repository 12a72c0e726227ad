/*
 * Keeps championships in insertion order, skipping any whose Camp_Id is already present, and shows
 * each as a one-line text row from its toString. Every change to the list calls
 * notifyDataSetChanged so bound lists redraw.
 */
package com.ixravia.betmobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravia.betmobile.entidades.Campeonatos;

import java.util.ArrayList;

/**
 * Championship rows showing the name, one per championship. The constructor only keeps the activity, so the adapter can
 * be built before the activity's onCreate.
 */
public class CampeonatosArrayAdapter extends BaseAdapter {

    private final ArrayList<Campeonatos> mData = new ArrayList<>();
    private final Activity activity;

    public CampeonatosArrayAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Linear scan by Camp_Id: a duplicate is dropped without notice, the first instance stays, and
     * no redraw is triggered.
     */
    public void addItem(final Campeonatos item) {
        for (Campeonatos camp : mData) {
            if (camp.Camp_Id == item.Camp_Id) return;
        }
        mData.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Campeonatos getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item across clear and refill.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The spinner item layout's root is a TextView, which the cast below relies on; a
            // recycled view is reused as is.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);
        }
        ((TextView) convertView).setText(mData.get(position).toString());
        return convertView;
    }
}
