/*
 * Holds one list of game times for the process, taken from whichever team schedule was last
 * fetched successfully, and treats it as stale after 24 hours of elapsedRealtime.
 * updateGameTimeRanges builds the new list outside the lock, then swaps in the list and its time
 * together. getGameTimes therefore never sees a half-built list.
 */
package com.college.CollegeCaches;

import android.os.SystemClock;

import com.college.Objects.CollegeSchedule;
import com.college.Parsing.CollegeScheduleParser;

import java.util.ArrayList;

/**
 * Keeps the game times of the primary team, read from its team schedule once a day. A fetch that
 * fails keeps the times already held and is tried again at the next update.
 */
public class TimeRangeCache {

    private static final long TIME_RANGES_MAX_AGE = 24 * 60 * 60 * 1000L;

    private static TimeRangeCache sInstance;

    private ArrayList<String> mGameTimes = new ArrayList<String>();
    private Long mUpdateTime = null;

    public static synchronized TimeRangeCache getInstance() {
        if (sInstance == null)
            sInstance = new TimeRangeCache();
        return sInstance;
    }

    /**
     * @return true when the game times were never fetched or are older than a day
     */
    public synchronized boolean shouldUpdateGameTimeRanges() {
        return mUpdateTime == null || SystemClock.elapsedRealtime() - mUpdateTime > TIME_RANGES_MAX_AGE;
    }

    public void updateGameTimeRanges(int sportId, String teamId) {
        final ArrayList<CollegeSchedule> schedules = new CollegeScheduleParser().getTeamSchedules(sportId, teamId);
        if (schedules != null) {
            // Only each game's date and time is kept, one entry per game, in the order the
            // schedule lists the games.
            final ArrayList<String> gameTimes = new ArrayList<String>();
            for (CollegeSchedule schedule : schedules) {
                gameTimes.add(schedule.gameDateTime);
            }
            // The team and sport are not stored, so a call for another team replaces the times
            // outright, and its time starts the 24 hours afresh.
            synchronized (this) {
                mGameTimes = gameTimes;
                mUpdateTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * @return the primary team's game times, "yyyy-MM-dd HH:mm", as its schedule lists them
     */
    public synchronized ArrayList<String> getGameTimes() {
        return new ArrayList<String>(mGameTimes);
    }
}
