/*
 * Shows an array of Letter objects as grid cells, each a circle whose background follows the
 * letter's selection state. The count comes from the array length, a position indexes the array
 * directly, and cells are reused through convertView instead of being inflated every time.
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
import com.pelvevio.words.models.Letter;
import com.pelvevio.words.utils.Logger;

/**
 * A subclass of BaseAdapter to show the data from a {@link Letter} array object in a {@link android.widget.GridView}.
 *
 */
public class LetterGridAdapter extends BaseAdapter{

    private Activity activity;
    public Letter data[];
    private LayoutInflater inflater = null;
    /**
     * Module for logging methods' outputs
     */
    private Logger logger=Logger.getLogger(LetterGridAdapter.class);


    public LetterGridAdapter(Activity a, Letter d[]) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view keeps the text and background of the letter it showed before, so both are
     * set again below for this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Letter letter = data[position];
        View vi = convertView;

        // Inflation happens only when the grid has no view to reuse.
        if(vi == null) {
            vi = inflater.inflate(R.layout.grid_letter, null);
        }

        TextView letterView=(TextView)vi.findViewById(R.id.grid_letter_text);
        // Concatenating with the empty string builds a String from the letter field for setText.
        letterView.setText(""+letter.letter);

        // Background depends on the selection state: 0 default, 1 active, 2 inactive
        switch(letter.selectionState){
        // A selectionState outside these three cases sets no background, so the cell keeps
        // whatever background its reused view already had.
        case Letter.STATE_UNSELECTED:
            letterView.setBackgroundResource(R.drawable.circle_default);
            break;
        case Letter.STATE_SELECTED:
            letterView.setBackgroundResource(R.drawable.circle_active);
            break;
        case Letter.STATE_DISABLED:
            letterView.setBackgroundResource(R.drawable.circle_inactive);
            break;
        }
        
        return vi;
    }
}
