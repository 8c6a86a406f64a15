/*
 * Fills a local FeedStandIn server with games that differ in sport, conference, week, date and
 * status, then checks that each CollegeGameParser query returns only the matching games, in the
 * expected order. setUp rebuilds the data before every test and tearDown stops the server, so no
 * test sees another's games.
 */
package com.college.Parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.college.AppTestSupport;
import com.college.Objects.CollegeGame;

import feedstub.FeedStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CollegeGameParser's public calls return the feed's matching games, null when the fetch fails. */
@RunWith(RobolectricTestRunner.class)
public class CollegeGameParserTest {

    private FeedStandIn feed;
    private final CollegeGameParser parser = new CollegeGameParser();

    @Before
    public void setUp() throws Exception {
        feed = AppTestSupport.setUp();
        // The format matches the date part of dateTime, so the games built from it always fall on
        // the day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Arguments are id, sport 1, conference "6", week 9, time and status; this is the only
        // In-Progress game matching sport 1 and conference "6", since otherConfLive differs in
        // conference and basketballLive in sport.
        FeedStandIn.Game live = feed.addGame("live", 1, "6", 9, today + "T12:00", "In-Progress");
        live.home.nick = "Army";
        live.home.rank = "7";
        live.home.pointTotal = "14";
        live.score.put("quarter", "2");
        live.lastPlay = "Field goal";
        feed.addGame("otherConfLive", 1, "4", 9, today + "T10:00", "In-Progress");
        feed.addGame("todayFinal", 1, "6", 9, today + "T09:00", "Final");
        feed.addGame("basketballLive", 2, "6", 9, today + "T11:00", "In-Progress");
        // Football week 3 of the 2011 season runs from Sunday 2011-09-11 to Saturday 2011-09-17.
        feed.addGame("weekFinal", 1, "6", 3, "2011-09-11T13:00", "Final");
        // College 23 lets getPrimaryTeamGame find this game; nextWeek also has college 23 but is
        // in week 4, so it must not be returned for week 3.
        feed.addGame("weekTeam", 1, "6", 3, "2011-09-17T19:30", "Pre-Game").visitor.collegeId = "23";
        feed.addGame("nextWeek", 1, "6", 4, "2011-09-18T12:00", "Pre-Game").home.collegeId = "23";
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    @Test
    public void gamesInProgress() {
        ArrayList<CollegeGame> games = parser.getGamesInProgress(1, "6");
        assertEquals("[live]", ids(games));
        CollegeGame g = games.get(0);
        assertEquals("Army 7 14 2 Field goal", g.homeTeamNick + " " + g.homeTeamRank + " " + g.homePointTotal
                + " " + g.scoreQuarter + " " + g.lastPlay);
        // All conferences, the primary conference's first, cut at the limit.
        assertEquals("[otherConfLive, live]", ids(parser.getAllGamesInProgressSortedByConference(1, 5, "4")));
        // With limit 1, only the first game after primary-conference ordering survives, so the
        // conference "4" game stays and live is cut.
        assertEquals("[otherConfLive]", ids(parser.getAllGamesInProgressSortedByConference(1, 1, "4")));
    }

    @Test
    public void gamesByDateAndStatus() {
        assertEquals("[weekFinal, weekTeam]", ids(parser.getCollegeGamesForWeek(1, 3, "6")));
        assertEquals("weekTeam", parser.getPrimaryTeamGame(1, 3, "6", "23").gameId);
        // Today's sport-1, conference-6 games in ascending time order, 09:00 before 12:00.
        assertEquals("[todayFinal, live]", ids(parser.getGamesForToday(1, "6")));
        // Dropping the conference filter adds otherConfLive, which sorts between the other two at
        // 10:00.
        assertEquals("[todayFinal, otherConfLive, live]", ids(parser.getGamesForTodayAllConference(1)));
        assertEquals("[weekFinal, todayFinal]", ids(parser.getFinalGames(1, "6")));
    }

    @Test
    public void failedFetchGivesNull() {
        // Read before stop(), which clears both proxy properties.
        String port = System.getProperty("http.proxyPort");
        feed.stop();
        // Still through the stopped stand-in's port, so the fetch is refused without leaving the machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        assertNull(parser.getGamesInProgress(1, "6"));
        assertNull(parser.getPrimaryTeamGame(1, 3, "6", "23"));
    }

    /**
     * Joins ids in list order, so one string check covers both membership and order, e.g.
     * "[weekFinal, todayFinal]".
     */
    private static String ids(ArrayList<CollegeGame> games) {
        ArrayList<String> ids = new ArrayList<String>();
        for (CollegeGame g : games) ids.add(g.gameId);
        return ids.toString();
    }
}
