/*
 * Base of the app's list adapters: getView inflates the row layout or reuses the given row, then
 * hands it to the subclass's bindView with the item at that position. The items list is held by
 * reference, so setItems only swaps the reference and the caller must call notifyDataSetChanged
 * afterwards. getCount treats a null list as empty.
 */
package com.SmartAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shared base of the list adapters: holds the items and the row layout, inflates or reuses a row
 * and lets the subclass bind one item to it. The list handed in is kept as is (never copied or
 * cleared), since the caches hand out their own lists.
 */
public abstract class SmartListAdapter<T> extends BaseAdapter {

    private final int mRowLayout;
    private final LayoutInflater mInflater;
    /**
     * May be null; getCount then reports no rows, so the list view never asks getItem for one.
     */
    private ArrayList<T> mItems;

    public SmartListAdapter(Context context, int rowLayout, ArrayList<T> items) {
        mRowLayout = rowLayout;
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    /**
     * Replaces the items; the caller notifies the list afterwards.
     */
    public void setItems(ArrayList<T> items) {
        mItems = items;
    }

    public int getCount() {
        // A null list counts as zero rows, which keeps the list view from calling getItem on it.
        return mItems == null ? 0 : mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only until the items change.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView was inflated from the same layout, so it is rebound instead of
        // inflated again. The false keeps inflate from attaching the row to the parent, which the
        // list does itself.
        final View row = convertView != null ? convertView : mInflater.inflate(mRowLayout, parent, false);
        bindView(row, getItem(position));
        return row;
    }

    /**
     * Fills the views of one row from its item.
     */
    protected abstract void bindView(View row, T item);

    /**
     * The id must name a TextView in the row; otherwise the cast or the lookup fails.
     */
    protected static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    /**
     * A team name with its rank in front, as "#7 Army", or the name alone when unranked.
     */
    protected static String rankedName(String rank, String name) {
        // The rank must not be null; only an empty rank counts as unranked.
        return rank.length() > 0 ? "#" + rank + " " + name : name;
    }
}
