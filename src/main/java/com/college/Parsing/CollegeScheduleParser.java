/*
 * Builds either of two schedule URLs from templates, then fetches and parses the result through
 * the SmartDomParser base. The games that parseDocument reads go into mCollegeSchedules, which
 * fetchSchedules returns. Both kinds of schedule share the same element handling. The result
 * travels through the field, so the caches use a new instance for each fetch.
 */
package com.college.Parsing;

import static com.college.Globals.Globals.SCHEDULES_URL;
import static com.college.Globals.Globals.SCHEDULES_URL_TEAM;

import com.SmartConnection.SmartConnection;
import com.SmartUtils.LogUtils;
import com.SmartUtils.SmartDomParser;
import com.college.Objects.CollegeSchedule;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches a league schedule (a conference's games of a week) or a team schedule (the games a
 * college plays) and turns each game element into a CollegeSchedule. As in CollegeGameParser,
 * every fetch starts a new mCollegeSchedules and returns null on any exception, and the
 * connection is closed in every case.
 */
public class CollegeScheduleParser extends SmartDomParser {

    private static final String CLASS_TAG = "CollegeScheduleParser";
    private ArrayList<CollegeSchedule> mCollegeSchedules = new ArrayList<CollegeSchedule>();

    public ArrayList<CollegeSchedule> getLeagueSchedules(int sportId, int week, String conferenceId) {
        // Placeholders are replaced literally: sport 1, conference "4" and week 3 fill <SPORT_ID>,
        // <CONF_ID> and <WEEK>. A null conferenceId throws from replace before the fetch's try is
        // reached, so the exception goes to the caller.
        String scheduleUrl = SCHEDULES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId).replace("<WEEK>", String.valueOf(week));
        return fetchSchedules(scheduleUrl);
    }

    public ArrayList<CollegeSchedule> getTeamSchedules(int sportId, String collegeId) {
        // A null collegeId also throws here, before the fetch, rather than giving null.
        String scheduleUrl = SCHEDULES_URL_TEAM.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<COLLEGE_ID>", collegeId);
        return fetchSchedules(scheduleUrl);
    }

    private ArrayList<CollegeSchedule> fetchSchedules(String url) {
        mCollegeSchedules = new ArrayList<CollegeSchedule>();
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(url);
            // An exception anywhere in the fetch or the parse sets the field to null, so a partly
            // read schedule is never returned.
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeSchedules = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the schedule of " + url, e);
        } finally {
            smartConnection.close();
        }
        return mCollegeSchedules;
    }

    /**
     * Reads every game element in document order, one CollegeSchedule each. A game is final when
     * its status is "Final".
     */
    @Override
    protected void parseDocument(Document document) {
        // Game elements are found at any depth and read in document order, which is the order
        // TimeRangeCache keeps.
        NodeList gameNodes = document.getElementsByTagName("game");
        for (int i = 0; i < gameNodes.getLength(); i++) {
            Node gameNode = gameNodes.item(i);
            CollegeSchedule schedule = new CollegeSchedule();
            schedule.gameId = getAttribute(gameNode, "id");
            // yyyy-MM-ddTHH:mm becomes yyyy-MM-dd HH:mm, as in CollegeGameParser.
            schedule.gameDateTime = getAttribute(gameNode, "datetime").replace("T", " ");
            // The comparison is exact and case-sensitive, so a status of "final" counts as not
            // final.
            schedule.isFinal = getAttribute(gameNode, "status").equals("Final");
            // The preview and recap ids are kept as text, in the form getCollegePreviewRecap puts
            // into <PREVIEW_ID>.
            schedule.previewId = getAttribute(gameNode, "previewId");
            schedule.recapId = getAttribute(gameNode, "recapId");
            schedule.homeTeamName = getAttribute(gameNode, "homeTeamName");
            schedule.homeTeamScore = getAttribute(gameNode, "homeTeamScore");
            schedule.visitingTeamName = getAttribute(gameNode, "visitingTeamName");
            schedule.visitingTeamScore = getAttribute(gameNode, "visitingTeamScore");
            mCollegeSchedules.add(schedule);
        }
    }
}
