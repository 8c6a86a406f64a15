/*
 * Fetches college game listings from the scores service and turns each XML game element into a
 * CollegeGame. Every public fetch method follows the same steps: reset the shared list, fill a URL
 * template from Globals by string replacement, open a SmartConnection, hand the stream to the
 * inherited parseInputStream, and close the connection in a finally block. parseDocument fills
 * that shared list, so a fetch returns whatever parsing added: an empty list when the feed has no
 * game elements, and null when any step inside the try throws. Because every call replaces the
 * same field, calls on one instance must not overlap.
 */
package com.college.Parsing;

import static com.college.Globals.Globals.GAMES_FINAL_URL;
import static com.college.Globals.Globals.GAMES_FOR_DATES_ALL_CONF_URL;
import static com.college.Globals.Globals.GAMES_FOR_DATES_URL;
import static com.college.Globals.Globals.GAMES_INPROGRESS_ALL_CONF_URL;
import static com.college.Globals.Globals.GAMES_INPROGRESS_URL;

import com.SmartConnection.SmartConnection;
import com.SmartUtils.LogUtils;
import com.SmartUtils.SmartDomParser;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeGame;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollegeGameParser extends SmartDomParser {

    private static final String CLASS_TAG = "CollegeGameParser";
    /**
     * Shared result list: replaced at the start of each fetch, appended to by parseDocument, and
     * set to null when a fetch fails; a caller holding an earlier result keeps its own list
     * because a new one is assigned each time.
     */
    private ArrayList<CollegeGame> mCollegeGames = new ArrayList<CollegeGame>();

    /**
     * Returns in-progress games for one sport and conference; conferenceId is put into the URL as
     * given, without encoding, and a null conferenceId would make replace throw before the try
     * block is reached.
     */
    public ArrayList<CollegeGame> getGamesInProgress(int sportId, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String inProgressUrl = GAMES_INPROGRESS_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId);
        SmartConnection smartConnection = new SmartConnection();
        try {
            // The stream is read inside the try before finally closes the connection, so parsing
            // must finish here.
            InputStream is = smartConnection.getInputStream(inProgressUrl);
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games in progress.", e);
        } finally {
            smartConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Argument order is sportId, limit, conferenceId; conferenceId fills the primaryConference
     * parameter rather than conferenceId, and limit is written as its decimal text, so a limit of
     * 25 sends limit=25.
     */
    public ArrayList<CollegeGame> getAllGamesInProgressSortedByConference(int sportId,int limit, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String inProgressUrl = GAMES_INPROGRESS_ALL_CONF_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId).replace("<LIMIT>",String.valueOf(limit));
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(inProgressUrl);
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games in progress.", e);
        } finally {
            smartConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * The week number and sport are turned into a date query by
     * CollegeDataManager.getScheduleWeekString, which is inserted at <DATE_QUERY>; both inputs and
     * the final URL are logged for debugging.
     */
    public ArrayList<CollegeGame> getCollegeGamesForWeek(int sportId,int week, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        LogUtils.debug(CLASS_TAG, "week = " + week + " sportId = " + sportId);

        String dateQueryString = CollegeDataManager.getScheduleWeekString(week, sportId);
        String queryGamesUrl = GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId).replace("<DATE_QUERY>", dateQueryString);
        LogUtils.debug(CLASS_TAG, "Game for week URL: " + queryGamesUrl);
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(queryGamesUrl);
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the College Games.", e);
        } finally {
            smartConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Runs the same week query as getCollegeGamesForWeek, then asks
     * CollegeDataManager.findPrimaryTeamGame to pick the game of primaryTeamId from the list;
     * after a failed fetch that call receives null instead of a list.
     */
    public CollegeGame getPrimaryTeamGame(int sportId,int week, String conferenceId, String primaryTeamId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        LogUtils.debug(CLASS_TAG, "week = " + week + " sportId = " + sportId);

        String dateQueryString = CollegeDataManager.getScheduleWeekString(week, sportId);
        String queryGamesUrl = GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId).replace("<DATE_QUERY>", dateQueryString);
        LogUtils.debug(CLASS_TAG, "Game for week URL: " + queryGamesUrl);
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(queryGamesUrl);
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the College Games.", e);
        } finally {
            smartConnection.close();
        }
        return CollegeDataManager.findPrimaryTeamGame(mCollegeGames,primaryTeamId);
    }

    /**
     * Same flow with today's date query from CollegeDataManager.getTodayString; the date string is
     * added to the warning so failed days can be told apart in logs.
     */
    public ArrayList<CollegeGame> getGamesForToday(int sportId, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String dateQueryString = CollegeDataManager.getTodayString();
        String queryGamesUrl = GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId).replace("<DATE_QUERY>", dateQueryString);
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(queryGamesUrl);
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games for date." + dateQueryString, e);
        } finally {
            smartConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Uses the all-conference template, which has no <CONF_ID> tag, so only the sport and today's
     * date query are filled in.
     */
    public ArrayList<CollegeGame> getGamesForTodayAllConference(int sportId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String dateQueryString = CollegeDataManager.getTodayString();
        String queryGamesUrl = GAMES_FOR_DATES_ALL_CONF_URL.replace("<SPORT_ID>", String.valueOf(sportId))

                .replace("<DATE_QUERY>", dateQueryString);
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(queryGamesUrl);
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games for date." + dateQueryString, e);
        } finally {
            smartConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Returns the conference's finished games; the template fixes the status to Final and sends no
     * date range.
     */
    public ArrayList<CollegeGame> getFinalGames(int sportId, String conferenceId) {
        mCollegeGames = new ArrayList<CollegeGame>();
        String finalGamesUrl = GAMES_FINAL_URL.replace("<SPORT_ID>", String.valueOf(sportId))
                .replace("<CONF_ID>", conferenceId);
        SmartConnection smartConnection = new SmartConnection();
        try {
            InputStream is = smartConnection.getInputStream(finalGamesUrl);
            parseInputStream(is);
        } catch (Exception e) {
            mCollegeGames = null;
            LogUtils.warning(CLASS_TAG, "Error Parsing the games final games.", e);
        } finally {
            smartConnection.close();
        }
        return mCollegeGames;
    }

    /**
     * Walks every game element in document order, at any depth, and copies its attributes and
     * child values into a new CollegeGame. Each optional child section (home team, visiting team,
     * score and last play) is read only when present, so a missing section leaves those fields as
     * empty strings.
     */
    @Override
    protected void parseDocument(Document document) {
        NodeList gameNodes = document.getElementsByTagName("game");
        for (int i = 0; i < gameNodes.getLength(); i++) {
            Node gameNodeItem = gameNodes.item(i);
            CollegeGame collgeGame = new CollegeGame();
            collgeGame.gameId = getAttribute(gameNodeItem,"id");
            collgeGame.status = getNodeInnerValue(getChildByTagName(gameNodeItem,"status"));
            Node homeTeam = getChildByTagName(gameNodeItem,"homeTeam");
            if(homeTeam != null) {
                collgeGame.homeTeamId = getAttribute(homeTeam,"id");
                collgeGame.homeTeamName = getAttribute(homeTeam,"name");
                collgeGame.homeTeamNick = getAttribute(homeTeam,"nick");
                collgeGame.homeTeamCollegeId = getAttribute(homeTeam,"collegeId");
                collgeGame.homeTeamAbbr = getAttribute(homeTeam,"collegeAbbr");
                // Ranks pass through checkRanking, so only values from 1 to 25 survive and
                // anything else becomes empty.
                collgeGame.homeTeamRank = checkRanking(getAttribute(homeTeam,"rank"));
            }
            Node visitingTeam = getChildByTagName(gameNodeItem,"visitingTeam");
            if(visitingTeam != null) {
                collgeGame.visitingTeamId = getAttribute(visitingTeam,"id");
                collgeGame.visitingTeamName = getAttribute(visitingTeam,"name");
                collgeGame.visitingTeamNick = getAttribute(visitingTeam,"nick");
                collgeGame.visitingTeamCollegeId = getAttribute(visitingTeam,"collegeId");
                collgeGame.visitingTeamAbbr = getAttribute(visitingTeam,"collegeAbbr");
                collgeGame.visitingTeamRank = checkRanking(getAttribute(visitingTeam,"rank"));
            }
            // The 'T' between date and time in the feed's datetime text becomes a space;
            // String.replace changes every capital T in the value, not just the first.
            collgeGame.gameDateTime  =  getNodeInnerValue(getChildByTagName(gameNodeItem,"datetime")).replace("T", " ");
            Node scoreNode = getChildByTagName(gameNodeItem,"score");
            if(scoreNode != null) {
                collgeGame.scoreTime = getAttribute(scoreNode,"time");
                collgeGame.scoreQuarter = getAttribute(scoreNode,"quarter");
                collgeGame.scoreYardsFromGoal = getAttribute(scoreNode,"yardsFromGoal");
                collgeGame.scoreDown = getAttribute(scoreNode,"down");
                collgeGame.scoreDistance = getAttribute(scoreNode,"distance");
                collgeGame.scoreSegmentNumber = getAttribute(scoreNode,"segmentNumber");
                collgeGame.scorePossesionTeamId = getAttribute(scoreNode,"possessionTeamId");
                collgeGame.scoreActiveState = getAttribute(scoreNode,"activeState");
                // Per-team scores are looked up only inside the score element, so a game without
                // one keeps every point field empty.
                Node homeTeamScore = getChildByTagName(scoreNode,"homeTeamScore");
                if(homeTeamScore != null) {
                    collgeGame.homePointTotal = getAttribute(homeTeamScore,"pointTotal");
                    collgeGame.homePointQ1 = getAttribute(homeTeamScore,"pointQ1");
                    collgeGame.homePointQ2 = getAttribute(homeTeamScore,"pointQ2");
                    collgeGame.homePointQ3 = getAttribute(homeTeamScore,"pointQ3");
                    collgeGame.homePointQ4 = getAttribute(homeTeamScore,"pointQ4");
                    collgeGame.homePointOt = getAttribute(homeTeamScore,"pointOT");
                }
                Node visitorTeamScore = getChildByTagName(scoreNode,"visitorTeamScore");
                if(visitorTeamScore != null) {
                    collgeGame.visitorPointTotal = getAttribute(visitorTeamScore,"pointTotal");
                    collgeGame.visitorPointQ1 = getAttribute(visitorTeamScore,"pointQ1");
                    collgeGame.visitorPointQ2 = getAttribute(visitorTeamScore,"pointQ2");
                    collgeGame.visitorPointQ3 = getAttribute(visitorTeamScore,"pointQ3");
                    collgeGame.visitorPointQ4 = getAttribute(visitorTeamScore, "pointQ4");
                    collgeGame.visitorPointOt = getAttribute(visitorTeamScore,"pointOT");
                }
            }
            Node lastPlay = getChildByTagName(gameNodeItem,"last-play");
            if(lastPlay != null) {
                collgeGame.lastPlay =getAttribute(lastPlay,"textual-description");
            }

            // Duplicate game ids are dropped, keeping the first occurrence, because
            // CollegeGame.equals compares gameId only; contains scans the whole list, so each
            // check costs time in proportion to the games already added.
            if(!mCollegeGames.contains(collgeGame)) mCollegeGames.add(collgeGame);
        }
    }

    /**
     * Returns the ranking string unchanged when it parses to 1 through 25, otherwise an empty
     * string. For example "7" gives "7", "05" parses to 5 and gives "05", "0" or "30" give "", and
     * "abc" fails to parse, leaves rankingNum at 0 and also gives "".
     */
    private String checkRanking(String ranking) {
        int rankingNum = 0;
        if(ranking == null || ranking.length() == 0) return "";
        try{
            rankingNum = Integer.parseInt(ranking);
        } catch(Exception e)
        {}
        if (rankingNum > 0 && rankingNum < 26) return ranking;
        return "";
    }
}
