package com.college.ClockProUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.college.AppTestSupport;
import com.college.CollegeCaches.CollegeHeadlineCache;

import feedstub.FeedStandIn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The season weeks, the feed's date query, a cache's failed fetch and age, an unknown conference. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private static Date day(int year, int month, int dayOfMonth) {
        // clear drops the current time's fields, and noon keeps the date away from midnight and
        // daylight-saving edges. The month argument is one-based.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth, 12, 0);
        return c.getTime();
    }

    @Test
    public void weekNumbersStayWithinTheSeason() {
        // A date before the season gives week 1.
        assertEquals(1, CollegeDataManager.getWeekNumber(day(2011, 7, 1), 1));
        assertEquals(3, CollegeDataManager.getWeekNumber(day(2011, 9, 17), 1));
        // The week changes between 17 and 18 September 2011, a Saturday and a Sunday, which
        // matches the Sunday-to-Saturday range checked below.
        assertEquals(4, CollegeDataManager.getWeekNumber(day(2011, 9, 18), 1));
        // A date after the football season stays at week 16.
        assertEquals(16, CollegeDataManager.getWeekNumber(day(2012, 1, 20), 1));
        assertEquals(4, CollegeDataManager.getWeekNumber(day(2011, 12, 1), 2));
        assertEquals(19, CollegeDataManager.getWeekNumber(day(2012, 6, 1), 2));
    }

    @Test
    public void dateQueryStartsWithItsOwnParameterAndCarriesTheWeek() {
        // Football week 3 of 2011 runs from Sunday 11 September to Saturday 17 September. The
        // string starts with its own "&startDate=" so callers can append it straight to a URL.
        assertEquals("&startDate=2011-09-11&endDate=2011-09-17", CollegeDataManager.getScheduleWeekString(3, 1));
        assertEquals("&startDate=2011-11-27&endDate=2011-12-03", CollegeDataManager.getScheduleWeekString(4, 2));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // For today, the start and end dates are the same day.
        assertEquals("&startDate=" + today + "&endDate=" + today, CollegeDataManager.getTodayString());
    }

    @Test
    public void cacheKeepsItsDataAfterAFailedFetchAndAsksForAnUpdateWhenOld() throws Exception {
        FeedStandIn feed = AppTestSupport.setUp();
        try {
            feed.addStory("s1", 1, "6", "Army wins");
            CollegeHeadlineCache cache = CollegeHeadlineCache.getInstance();
            // A cache that has never fetched asks for an update, and one that has just fetched
            // does not.
            assertTrue(cache.shouldUpdateNews(1, "6"));
            cache.updateHeadlines(1, "6");
            assertFalse(cache.shouldUpdateNews(1, "6"));

            // The port is bound and then closed, so a later connection through it as a proxy is
            // refused and the next fetch fails.
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            closed.close();
            feed.addStory("s2", 1, "6", "Navy loses");
            // Sixteen minutes on the system clock make the cached headlines old enough to ask for
            // an update again.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
            assertTrue(cache.shouldUpdateNews(1, "6"));
            cache.updateHeadlines(1, "6");
            // The failed fetch leaves the earlier single headline in place, so the new "Navy
            // loses" story never appears.
            assertEquals(1, cache.getHeadlineTotal(1, "6"));
            assertEquals("Army wins", cache.getHeadlineAtIndex(0, 1, "6").title);
            assertNull(cache.getHeadlineAtIndex(1, 1, "6"));
            assertTrue(cache.getMoreHeadlines(1, "6").isEmpty());
        } finally {
            feed.stop();
        }
    }

    @Test
    public void unknownConferenceIdGivesTheFirstConference() {
        // An unknown football id gives the conference at index 0.
        assertEquals(Conference.findIndex(0), Conference.findByFootballId("777"));
        // A null basketball id also gives the first entry, whose short name is "Top 25".
        assertEquals("Top 25", Conference.findByBasketballId(null).shortName());
        assertEquals("Patriot League", Conference.findByBasketballId("110").fullName());
    }
}
