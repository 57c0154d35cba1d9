/*
 * Lists a game's played words as list_history rows, one word per row, in the order of the given
 * list.
 */
package com.pelvevio.words.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvevio.words.R;

import java.util.List;

/**
 * A subclass of BaseAdapter which displays the played words of a game, newest first, in a list
 */
public class HistoryListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * This is the caller's own list, not a copy, so changes to it show after notifyDataSetChanged.
     */
    public List<String> data;
    private LayoutInflater inflater = null;

    public HistoryListAdapter(Activity a, List<String> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // reused.
        View vi = inflater.inflate(R.layout.list_history, null);
        TextView word = (TextView) vi.findViewById(R.id.list_history_word);
        word.setText(data.get(position));
        return vi;
    }
}
