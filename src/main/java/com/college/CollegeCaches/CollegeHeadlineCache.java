/*
 * Holds headlines per sport and conference for the process and treats them as stale after 15
 * minutes. Paging takes two calls in order for the same key: getMoreHeadlines fetches the stories
 * after the ones held, using the count held as the offset, and addToHeadlineList appends them. The
 * page fits only onto a list of the size it was fetched for. updateHeadlines replaces the whole
 * list with the first page and drops any pages added.
 */
package com.college.CollegeCaches;

import android.os.SystemClock;

import com.college.Objects.CollegeHeadline;
import com.college.Parsing.CollegeHeadlineParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the headlines of each sport and conference, with the time they were fetched. A fetch that
 * fails keeps the headlines already held.
 */
public class CollegeHeadlineCache {

    private static final long NEWS_MAX_AGE = 15 * 60 * 1000L;

    private static CollegeHeadlineCache sInstance;

    private final HashMap<String, ArrayList<CollegeHeadline>> mHeadlines = new HashMap<String, ArrayList<CollegeHeadline>>();
    private final HashMap<String, Long> mUpdateTimes = new HashMap<String, Long>();

    public static synchronized CollegeHeadlineCache getInstance() {
        if (sInstance == null)
            sInstance = new CollegeHeadlineCache();
        return sInstance;
    }

    private static String getKey(int sportId, String confId) {
        return sportId + "_" + confId;
    }

    /**
     * @return true when there are no headlines for the conference or they are older than 15 minutes
     */
    public synchronized boolean shouldUpdateNews(int sportId, String confId) {
        final Long updated = mUpdateTimes.get(getKey(sportId, confId));
        return updated == null || SystemClock.elapsedRealtime() - updated > NEWS_MAX_AGE;
    }

    /**
     * Fetches the first page of headlines, replacing those held when the fetch succeeds.
     */
    public void updateHeadlines(int sportId, String confId) {
        final ArrayList<CollegeHeadline> headlines = new CollegeHeadlineParser().getCollegeHeadlines(sportId, confId, 0);
        if (headlines != null) {
            synchronized (this) {
                // Replacing the list drops any pages added by addToHeadlineList, so the total
                // falls back to the first page's size.
                mHeadlines.put(getKey(sportId, confId), headlines);
                mUpdateTimes.put(getKey(sportId, confId), SystemClock.elapsedRealtime());
            }
        }
    }

    public synchronized ArrayList<CollegeHeadline> getHeadlines(int sportId, String confId) {
        final ArrayList<CollegeHeadline> headlines = mHeadlines.get(getKey(sportId, confId));
        // The caller gets a copy, so later appends don't change a list already handed out.
        return headlines == null ? new ArrayList<CollegeHeadline>() : new ArrayList<CollegeHeadline>(headlines);
    }

    public synchronized int getHeadlineTotal(int sportId, String confId) {
        final ArrayList<CollegeHeadline> headlines = mHeadlines.get(getKey(sportId, confId));
        return headlines == null ? 0 : headlines.size();
    }

    /**
     * @return the headline at the position, or null past the end of the list
     */
    public synchronized CollegeHeadline getHeadlineAtIndex(int position, int sportId, String confId) {
        final ArrayList<CollegeHeadline> headlines = mHeadlines.get(getKey(sportId, confId));
        // Both ends are checked, so a position of -1, or one equal to the total, gives null
        // instead of throwing.
        if (headlines == null || position < 0 || position >= headlines.size())
            return null;
        return headlines.get(position);
    }

    /**
     * Fetches the page of headlines that follows those held, without keeping it.
     * 
     * @return the next page, empty when the fetch fails
     */
    public ArrayList<CollegeHeadline> getMoreHeadlines(int sportId, String confId) {
        // The offset is the count held at the time of the call: with 20 stories held, it asks for
        // offset 20. getHeadlineTotal takes the lock on its own, and the fetch itself runs
        // unlocked.
        final ArrayList<CollegeHeadline> more = new CollegeHeadlineParser().getCollegeHeadlines(sportId, confId,
                getHeadlineTotal(sportId, confId));
        return more == null ? new ArrayList<CollegeHeadline>() : more;
    }

    public synchronized void addToHeadlineList(ArrayList<CollegeHeadline> more, int sportId, String confId) {
        ArrayList<CollegeHeadline> headlines = mHeadlines.get(getKey(sportId, confId));
        // Adding to a key that was never fetched creates its list without an update time, so
        // shouldUpdateNews still reports that key due.
        if (headlines == null) {
            headlines = new ArrayList<CollegeHeadline>();
            mHeadlines.put(getKey(sportId, confId), headlines);
        }
        // This appends in place to the held list; copies returned earlier by getHeadlines don't
        // see the new stories.
        headlines.addAll(more);
    }
}
