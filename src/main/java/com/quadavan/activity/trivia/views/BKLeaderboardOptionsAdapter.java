/*
 * Shows a disabled header row followed by one row per grade from the trivia's grade config, as a
 * list adapter whose rows never respond to clicks. Each row is a BKLeaderboardOptionsRow, reused
 * when the list passes one back. Position 0 is bound to null, and any other position is bound to
 * its grade and, when available, to its entry in the trivia's grade colors.
 */
package com.quadavan.activity.trivia.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaGrade;

import java.util.ArrayList;

public class BKLeaderboardOptionsAdapter extends BaseAdapter {

    private TriviaConfig trivia;
    private ArrayList<TriviaGrade> options;
    /**
     * The grade count is read once, in the constructor; getCount adds one row for the header.
     */
    private int itemCount = 0;

    public BKLeaderboardOptionsAdapter(TriviaConfig trivia) {
        this.trivia = trivia;
        options = trivia.getGradeConfig().getGrades();
        itemCount = options.size();
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return itemCount + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the grade.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is the header row and reads no grade; position n ≥ 1 reads grade n − 1. For
        // example, 3 grades give positions 0..3 reading none, grades 0, 1, 2.
        int itemPosition = (position == 0) ? 0 : position - 1;
        TriviaGrade grade = (position == 0) ? null : options.get(itemPosition);
        if (convertView == null) {
            // The grade passed here belongs to the first position this row is created for; rows
            // that are reused get their grade through bind below.
            convertView = new BKLeaderboardOptionsRow(parent.getContext(), trivia, grade);
        }
        BKLeaderboardOptionsRow row = (BKLeaderboardOptionsRow) convertView;
        if (position == 0) {
            row.bind(null);
        } else {
            int[] colors = trivia.getGradeColors();
            if (colors != null) {
                // If the colors array is shorter than the grade list, the index error is caught
                // and this call sets no color on the row.
                try {
                    row.setGradeColor(colors[itemPosition]);
                } catch (Exception e) {

                }
            }
            row.bind(grade);
        }
        row.setIndex(position);
        return convertView;
    }
}
