/*
 * Holds league schedules per sport, week and conference for the process, each with the
 * elapsedRealtime at which it was stored, and treats one as stale after an hour. Callers check
 * shouldUpdateLeagueSchedule, run updateLeagueSchedule, whose fetch runs outside the lock, and
 * then read copies or single games. Every week has its own entry, so moving between weeks keeps
 * each week fetched.
 */
package com.college.CollegeCaches;

import android.os.SystemClock;

import com.college.Objects.CollegeSchedule;
import com.college.Parsing.CollegeScheduleParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the league schedules of each sport, week and conference, with the time they were fetched.
 * A fetch that fails keeps the schedules already held.
 */
public class CollegeScheduleCache {

    private static final long SCHEDULE_MAX_AGE = 60 * 60 * 1000L;

    private static CollegeScheduleCache sInstance;

    private final HashMap<String, ArrayList<CollegeSchedule>> mSchedules = new HashMap<String, ArrayList<CollegeSchedule>>();
    private final HashMap<String, Long> mUpdateTimes = new HashMap<String, Long>();

    public static synchronized CollegeScheduleCache getInstance() {
        if (sInstance == null)
            sInstance = new CollegeScheduleCache();
        return sInstance;
    }

    /**
     * The week is part of the key: sport 1, week 3 and conference "4" give "1_3_4".
     */
    private static String getKey(int sportId, int week, String confId) {
        return sportId + "_" + week + "_" + confId;
    }

    /**
     * @return true when there is no schedule for the week and conference or it is older than an hour
     */
    public synchronized boolean shouldUpdateLeagueSchedule(int sportId, int week, String confId) {
        final Long updated = mUpdateTimes.get(getKey(sportId, week, confId));
        // elapsedRealtime keeps counting through sleep and ignores changes to the wall clock, so
        // the hour is measured in real time elapsed.
        return updated == null || SystemClock.elapsedRealtime() - updated > SCHEDULE_MAX_AGE;
    }

    public void updateLeagueSchedule(int sportId, int week, String confId) {
        final ArrayList<CollegeSchedule> schedules = new CollegeScheduleParser().getLeagueSchedules(sportId, week, confId);
        // A null result means the fetch failed; the schedule and time already held stay as they
        // were.
        if (schedules != null) {
            synchronized (this) {
                mSchedules.put(getKey(sportId, week, confId), schedules);
                mUpdateTimes.put(getKey(sportId, week, confId), SystemClock.elapsedRealtime());
            }
        }
    }

    public synchronized ArrayList<CollegeSchedule> getLeagueShedules(int sportId, int week, String confId) {
        final ArrayList<CollegeSchedule> schedules = mSchedules.get(getKey(sportId, week, confId));
        // The caller gets a copy, so changing it leaves the cache alone.
        return schedules == null ? new ArrayList<CollegeSchedule>() : new ArrayList<CollegeSchedule>(schedules);
    }

    public synchronized int getLeagueScheduleTotal(int sportId, int week, String confId) {
        final ArrayList<CollegeSchedule> schedules = mSchedules.get(getKey(sportId, week, confId));
        return schedules == null ? 0 : schedules.size();
    }

    /**
     * @return the schedule at the position, or null past the end of the list
     */
    public synchronized CollegeSchedule getLeagueScheduleAtIndex(int position, int sportId, int week, String confId) {
        final ArrayList<CollegeSchedule> schedules = mSchedules.get(getKey(sportId, week, confId));
        // Both ends are checked, so a position of -1, or one equal to the total, gives null
        // instead of throwing.
        if (schedules == null || position < 0 || position >= schedules.size())
            return null;
        return schedules.get(position);
    }
}
