/*
 * Shows news headlines in a list and lets a background loader swap in a new list.
 * setItems(Context, list) posts to the UI thread, where the base setItems stores the list and the
 * list view is notified.
 */
package com.SmartAdapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.college.ClockPro.R;
import com.college.Objects.CollegeHeadline;

import java.util.ArrayList;

/**
 * News rows: the headline's title, summary and time.
 */
public class HeadlinesAdapter extends SmartListAdapter<CollegeHeadline> {

    public HeadlinesAdapter(Context context, int rowLayout, ArrayList<CollegeHeadline> headlines) {
        super(context, rowLayout, headlines);
    }

    /**
     * Called from a background thread: the new items are handed over on the UI thread, and the
     * list is notified there.
     */
    public void setItems(Context context, final ArrayList<CollegeHeadline> headlines) {
        // The Handler on the main looper runs the swap and notifyDataSetChanged together on the UI
        // thread, so the list never sees a new count without being told.
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                setItems(headlines);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The three texts go into the row whether it is new or reused.
     */
    @Override
    protected void bindView(View row, CollegeHeadline headline) {
        setText(row, R.id.news_title, headline.title);
        setText(row, R.id.news_content, headline.summary);
        setText(row, R.id.news_time, headline.date);
    }
}
