/*
 * Holds process-wide static values: mutable settings that start empty or at fixed defaults, and
 * URL templates whose angle-bracket placeholders such as <SPORT_ID> and <CONF_ID> are swapped for
 * real values with String.replace by the feed parser. The mutable fields are shared by every
 * reader, so a value assigned in one place is seen everywhere afterwards.
 */
package com.college.Globals;

public class Globals {
    /**
     * These start as empty strings or fixed defaults, and nothing here assigns them, so code that
     * reads them before they are set gets those defaults.
     */
    public static String device_id = "";
    public static  String versionName = "";
    public final static String SEASON = "2011";
    public static String primaryGooglePlayAccount = "";
    public static String deviceXMLPath = "/data/data/";
    public static String purchaseListXML = "purchase.xml";
    public static int appInstanceId = 0;
    public static String expireDate = "";
    public final static  String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";
    public final static  String AMAZON_URL_DEV = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>&showAll=1";
    public final static  String ANDROID_URL = "http://market.android.com/search?q=pname:<packagename>";
    public final static  String ANDROID_URL_DEV = "http://market.android.com/search?q=pub:\"Example Apps, Inc.\"";
    public static String appId = "1";
    public static String platformId = "5";
    public static String globalPurchaseState = "free";
    public static String urlScoreCheckRange = "http://bucket.scoresapp.example/sports-schedules.xml";
    public static String deviceScoreCheckerXML = "sports-schedules.xml";


    /**
     * Placeholders left unreplaced stay in the URL as literal text, so each caller must replace
     * every tag the template contains.
     */
    public final static  String SCHEDULES_URL = "http://feed.scoresapp.example/sports/<SPORT_ID>/conferences/<CONF_ID>/weeks/<WEEK>/schedule.xml";
    public final static  String NEWS_URL = "http://feed.scoresapp.example/sports/<SPORT_ID>/conferences/<CONF_ID>/offset/<OFF_SET>/stories.xml";
    public final static  String PREVIEW_RECAP_URL =  "http://feed.scoresapp.example/sports/<SPORT_ID>/game-stories/<PREVIEW_ID>.xml";
    public final static  String GAMES_INPROGRESS_URL = "http://scoresapp.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID>&status=In-Progress&sortBy=date&sortDirection=asc";
    public final static  String GAMES_INPROGRESS_ALL_CONF_URL = "http://scoresapp.example/api/csf.scores.live?sportId=<SPORT_ID>&primaryConference=<CONF_ID>&status=In-Progress&sortBy=date&sortDirection=asc&limit=<LIMIT>";
    /**
     * The <DATE_QUERY> text is joined straight after the conference value with no separator, so
     * the string put in its place has to start with its own query separator.
     */
    public final static  String GAMES_FOR_DATES_URL = "http://scoresapp.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID><DATE_QUERY>&sortBy=date&sortDirection=asc";
    public final static  String GAMES_FOR_DATES_ALL_CONF_URL = "http://scoresapp.example/api/csf.scores.live?sportId=<SPORT_ID><DATE_QUERY>&sortBy=date&sortDirection=asc";
    public final static  String GAMES_FINAL_URL = "http://scoresapp.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID>&status=Final&sortBy=date&sortDirection=asc";
    public final static  String SCHEDULES_URL_TEAM = "http://feed.scoresapp.example/sports/<SPORT_ID>/schools/<COLLEGE_ID>/schedule.xml";
}
