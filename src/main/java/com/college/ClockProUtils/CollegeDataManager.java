/*
 * Date and lookup helpers for the college feeds, all static. getWeekNumber and
 * getScheduleWeekString both build on getWeekStart, which turns Globals.SEASON into the Sunday
 * that starts a week. getDateQuery turns a date range into the feeds' query text. The find and
 * index helpers search lists in list order, and the phase text turns a game's status, period and
 * clock into the short label the score rows show.
 */
package com.college.ClockProUtils;

import com.college.Globals.Globals;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Season weeks, feed date queries and lookups in the lists the caches hold.
 * 
 * The season is the one Globals.SEASON names. Weeks are seven days long and start on a Sunday.
 * Football week 1 is the week that holds September 1st of the season year, basketball week 1 the
 * week that holds November 7th. Week numbers are kept within 1..16 (football) and 1..19
 * (basketball), the weeks the schedule arrows offer.
 */
public class CollegeDataManager {

    /**
     * Upper limits used to clamp week numbers in getWeekNumber.
     */
    private static final int FOOTBALL_WEEKS = 16;
    private static final int BASKETBALL_WEEKS = 19;
    /**
     * Turns a millisecond gap into days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Football is sport id 1; getWeekStart treats every other id as basketball.
     */
    public static int getFootballWeekNumber() {
        return getWeekNumber(new Date(), 1);
    }

    public static int getBasketballWeekNumber() {
        return getWeekNumber(new Date(), 2);
    }

    /**
     * @return the week of the sport's season that holds this date, kept within the season's weeks
     */
    static int getWeekNumber(Date date, int sportId) {
        // The date is moved to midnight so it lines up with the week start, which is also at
        // midnight.
        final Calendar day = Calendar.getInstance();
        day.setTime(date);
        clearTime(day);
        // Rounding the day count absorbs a one-hour daylight-saving shift: a gap of 6 days 23
        // hours counts as 7 days, not 6.
        final long days = Math.round((day.getTimeInMillis() - getWeekStart(1, sportId).getTimeInMillis())
                / (double) DAY_MILLIS);
        // Days 0 to 6 give week 1, and day 10 gives floor(10/7)+1 = 2. A date before the season
        // gives a negative count and week 0 or less.
        final int week = (int) Math.floor(days / 7.0) + 1;
        final int lastWeek = sportId == 1 ? FOOTBALL_WEEKS : BASKETBALL_WEEKS;
        // Clamping maps dates before the season to week 1 and dates after it to the last week.
        return Math.max(1, Math.min(lastWeek, week));
    }

    /**
     * @return the Sunday that starts the week of the sport's season, at midnight
     */
    private static Calendar getWeekStart(int week, int sportId) {
        final Calendar start = Calendar.getInstance();
        // clear() drops the current time of day, so the start lands at midnight.
        start.clear();
        if (sportId == 1) {
            // Integer.parseInt throws NumberFormatException if Globals.SEASON is not a plain
            // number.
            start.set(Integer.parseInt(Globals.SEASON), Calendar.SEPTEMBER, 1);
        } else {
            start.set(Integer.parseInt(Globals.SEASON), Calendar.NOVEMBER, 7);
        }
        // Calendar.SUNDAY is 1, so this goes back to the Sunday on or before the anchor day, then
        // forward whole weeks. If September 1st is a Wednesday (4), it goes back 3 days, and week
        // 3 adds 14 more.
        start.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK) + (week - 1) * 7);
        return start;
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static String getWeekName(int week, int sportId) {
        // The sport does not change the name: week 3 gives "Week 3".
        return "Week " + week;
    }

    /**
     * @return the feed's date query for the week, with its leading '&', e.g.
     *         "&startDate=2011-09-11&endDate=2011-09-17"
     */
    public static String getScheduleWeekString(int week, int sportId) {
        final Calendar start = getWeekStart(week, sportId);
        final Calendar end = (Calendar) start.clone();
        // Six days on from the Sunday is the Saturday, so the range runs Sunday to Saturday.
        end.add(Calendar.DAY_OF_MONTH, 6);
        return getDateQuery(start.getTime(), end.getTime());
    }

    public static String getTodayString() {
        final Date today = new Date();
        // The same date at both ends asks for one day.
        return getDateQuery(today, today);
    }

    private static String getDateQuery(Date start, Date end) {
        // A new format per call, since SimpleDateFormat instances must not be shared across
        // threads; dates come out in the device's time zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return "&startDate=" + format.format(start) + "&endDate=" + format.format(end);
    }

    /**
     * @return the game that the team plays in, on either side, or null when none or no list
     */
    public static CollegeGame findPrimaryTeamGame(ArrayList<CollegeGame> games, String teamId) {
        if (games == null)
            return null;
        for (CollegeGame game : games) {
            // The first matching game is returned, so a team with two games in the list gets the
            // earlier one.
            if (game.homeTeamCollegeId.equals(teamId) || game.visitingTeamCollegeId.equals(teamId))
                return game;
        }
        return null;
    }

    public static CollegeHeadline findHeadlineById(ArrayList<CollegeHeadline> headlines, String id) {
        if (headlines == null)
            return null;
        for (CollegeHeadline headline : headlines) {
            // Returns the first headline with the id, or null when none matches or the list is
            // null.
            if (headline.id.equals(id))
                return headline;
        }
        return null;
    }

    /**
     * @return the index of the first schedule dated today or later, 0 when there is none
     */
    public static int getIndexOfTodaysFirstSchedule(ArrayList<CollegeSchedule> schedules) {
        final Calendar today = Calendar.getInstance();
        clearTime(today);
        for (int i = 0; i < schedules.size(); i++) {
            try {
                // Not before today's midnight means any time today or later counts. Since 0 is
                // also returned when nothing matches, a caller can't tell that case from a match
                // at index 0.
                if (!getScheduleDate(schedules.get(i)).before(today.getTime()))
                    return i;
            } catch (ParseException e) {
                // A schedule without a readable date can't be today's
            }
        }
        return 0;
    }

    /**
     * @return the index of the first game in progress, 0 when there is none
     */
    public static int getIndexOfFirstLiveGame(ArrayList<CollegeGame> games) {
        for (int i = 0; i < games.size(); i++) {
            // The literal comes first, so a null status just doesn't match.
            if ("In-Progress".equals(games.get(i).status))
                return i;
        }
        return 0;
    }

    public static Date getScheduleDate(CollegeSchedule schedule) throws ParseException {
        // Parses in the device's time zone; text in any other layout throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(schedule.gameDateTime);
    }

    /**
     * @return "Final" for a finished game; the period and clock for a game in progress ("Q2 10:15"
     *         in football quarters, "H1 5:00" in basketball halves, "OT" past them); the start time
     *         for a game to come
     */
    public static String getGamePhaseTextShort(CollegeGame game) {
        // Status texts are matched exactly; any other status falls through to the start time.
        if ("Final".equals(game.status)) {
            return "Final";
        } else if ("In-Progress".equals(game.status)) {
            final String period;
            // A non-empty scoreQuarter marks a quarter-based game; otherwise scoreSegmentNumber is
            // read as halves.
            if (game.scoreQuarter.length() > 0) {
                period = getPeriodName("Q", game.scoreQuarter, 4);
            } else {
                period = getPeriodName("H", game.scoreSegmentNumber, 2);
            }
            // trim drops the space when scoreTime is empty, so the result is "Q2" rather than "Q2
            // ".
            return (period + " " + game.scoreTime).trim();
        }
        try {
            // A game at 19:30 shows "7:30 PM" in an English locale; the format follows the device
            // locale.
            return new SimpleDateFormat("h:mm a").format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(game.gameDateTime));
        } catch (ParseException e) {
            // A gameDateTime that doesn't parse shows the raw status instead.
            return game.status;
        }
    }

    private static String getPeriodName(String prefix, String period, int regularPeriods) {
        try {
            // ("Q", "2", 4) gives "Q2" and ("H", "3", 2) gives "OT". A non-numeric period comes
            // back unchanged, so an empty one gives "".
            return Integer.parseInt(period) > regularPeriods ? "OT" : prefix + period;
        } catch (NumberFormatException e) {
            return period;
        }
    }
}
