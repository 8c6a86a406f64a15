/*
 * Holds, for the whole process, each sport and conference's games of the current week and a single
 * list of live games, each stamped with SystemClock.elapsedRealtime() when stored. Callers ask
 * shouldUpdate first, then call the matching update method, then read copies through the getters.
 * Each update runs the parser's fetch without holding the lock, so readers are never blocked by
 * it; only storing the new list together with its time is synchronized.
 */
package com.college.CollegeCaches;

import android.os.SystemClock;

import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeGame;
import com.college.Parsing.CollegeGameParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the current week's games of each sport and conference, and the live games of the default
 * conference for the ticker, each with the time it was fetched. A fetch that fails keeps the games
 * already held.
 */
public class CollegeGameCache {

    // Half of MainActivity's one-minute update period, so that each of its runs fetches again
    private static final long WEEK_GAMES_MAX_AGE = 30 * 1000L;
    private static final long LIVE_GAMES_MAX_AGE = 30 * 1000L;

    private static CollegeGameCache sInstance;

    private final HashMap<String, ArrayList<CollegeGame>> mWeekGames = new HashMap<String, ArrayList<CollegeGame>>();
    private final HashMap<String, Long> mUpdateTimes = new HashMap<String, Long>();
    /**
     * This list is replaced whole on each successful update and never changed in place, so a copy
     * taken by getLiveGameList is always one complete fetch.
     */
    private ArrayList<CollegeGame> mLiveGames = new ArrayList<CollegeGame>();
    private Long mLiveUpdateTime = null;

    /**
     * The instance is created lazily under the class lock, so two threads asking at once get the
     * same one.
     */
    public static synchronized CollegeGameCache getInstance() {
        if (sInstance == null)
            sInstance = new CollegeGameCache();
        return sInstance;
    }

    /**
     * The sport and conference ids are joined by an underscore: sport 1 with conference "4" gives
     * "1_4".
     */
    private static String getKey(int sportId, String confId) {
        return sportId + "_" + confId;
    }

    /**
     * @return true when there are no games for the conference or they are older than half a minute
     */
    public synchronized boolean shouldUpdateWeeksGames(int sportId, String confId) {
        // A conference that was never fetched, or whose every fetch has failed, has no time
        // recorded and is always due.
        final Long updated = mUpdateTimes.get(getKey(sportId, confId));
        return updated == null || SystemClock.elapsedRealtime() - updated > WEEK_GAMES_MAX_AGE;
    }

    /**
     * Fetches the conference's games of the sport's current week.
     */
    public void updateWeekGames(int sportId, String confId) {
        // Sport id 1 takes the football week; any other id takes the basketball week.
        final int week = sportId == 1 ? CollegeDataManager.getFootballWeekNumber()
                : CollegeDataManager.getBasketballWeekNumber();
        final ArrayList<CollegeGame> games = new CollegeGameParser().getCollegeGamesForWeek(sportId, week, confId);
        // A null result means the fetch failed. The games and time already held stay as they were,
        // so a conference that was due stays due for the next check.
        if (games != null) {
            synchronized (this) {
                mWeekGames.put(getKey(sportId, confId), games);
                mUpdateTimes.put(getKey(sportId, confId), SystemClock.elapsedRealtime());
            }
        }
    }

    public synchronized ArrayList<CollegeGame> getWeekGames(int sportId, String confId) {
        final ArrayList<CollegeGame> games = mWeekGames.get(getKey(sportId, confId));
        // The caller gets a new list, so sorting or changing it leaves the cache alone; the
        // CollegeGame objects inside are shared.
        return games == null ? new ArrayList<CollegeGame>() : new ArrayList<CollegeGame>(games);
    }

    public synchronized int getWeekGameTotal(int sportId, String confId) {
        final ArrayList<CollegeGame> games = mWeekGames.get(getKey(sportId, confId));
        return games == null ? 0 : games.size();
    }

    /**
     * @return true when the live games were never fetched or are older than half a minute
     */
    public synchronized boolean shouldUpdateLiveGames() {
        return mLiveUpdateTime == null || SystemClock.elapsedRealtime() - mLiveUpdateTime > LIVE_GAMES_MAX_AGE;
    }

    /**
     * Fetches the conference's games in progress, the primary team's game first.
     */
    public void updateLiveGames(int sportId, String confId, String primaryTeamId) {
        final ArrayList<CollegeGame> games = new CollegeGameParser().getGamesInProgress(sportId, confId);
        if (games != null) {
            // Moving the primary team's game to the front puts it first. Removing it and adding it
            // at 0 leaves the other games in the parser's order.
            final CollegeGame primaryGame = CollegeDataManager.findPrimaryTeamGame(games, primaryTeamId);
            if (primaryGame != null) {
                games.remove(primaryGame);
                games.add(0, primaryGame);
            }
            synchronized (this) {
                // Only one conference's live games are held at a time: each update replaces the
                // list, whatever sport or conference was passed.
                mLiveGames = games;
                mLiveUpdateTime = SystemClock.elapsedRealtime();
            }
        }
    }

    public synchronized ArrayList<CollegeGame> getLiveGameList() {
        return new ArrayList<CollegeGame>(mLiveGames);
    }

    public synchronized int getLiveGameTotal() {
        return mLiveGames.size();
    }
}
