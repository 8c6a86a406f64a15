/*
 * Feed stand-in: a small working replacement for the scores feed server (feed.scoresapp.example,
 * scoresapp.example/api and bucket.scoresapp.example), which can't be had here. It serves HTTP on
 * 127.0.0.1 with the JDK's com.sun.net.httpserver and is reached as the JVM's http proxy, so the
 * URLs in Globals stay as they are. It holds one data set built by its caller (games, stories,
 * score-check days, images) and answers each URL by filtering that data set; anything else is 404.
 */
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedStandIn implements HttpHandler {

    public static final int STORIES_PAGE_SIZE = 25;

    private static final Pattern LEAGUE_SCHEDULE = Pattern.compile("/sports/([^/]+)/conferences/([^/]+)/weeks/(\\d+)/schedule\\.xml");
    private static final Pattern TEAM_SCHEDULE = Pattern.compile("/sports/([^/]+)/schools/([^/]+)/schedule\\.xml");
    private static final Pattern STORIES = Pattern.compile("/sports/([^/]+)/conferences/([^/]+)/offset/(\\d+)/stories\\.xml");
    private static final Pattern GAME_STORY = Pattern.compile("/sports/([^/]+)/game-stories/([^/]+)\\.xml");

    /** One side of a game: the team and its points. */
    public static class Team {
        public String id = "", collegeId = "", name = "", nick = "", collegeAbbr = "", rank = "";
        public String pointTotal = "", pointQ1 = "", pointQ2 = "", pointQ3 = "", pointQ4 = "", pointOT = "";
    }

    public static class Game {
        public String id, conferenceId, dateTime, status;
        public int sportId, week;
        public String previewId = "", recapId = "", lastPlay = "";
        public final Team home = new Team(), visitor = new Team();
        /** Attributes of the score element: time, quarter, segmentNumber, down, distance, ... */
        public final Map<String, String> score = new LinkedHashMap<String, String>();
    }

    public static class Story {
        public String id, conferenceId, title;
        public int sportId;
        public String summary = "", content = "", date = "", sourceTitle = "", sourceAuthor = "", sourceUrl = "", imageUrl = "";
    }

    private final HttpServer mServer;
    private final List<Game> mGames = new ArrayList<Game>();
    private final List<Story> mStories = new ArrayList<Story>();
    private final Map<String, StringBuilder> mScoreCheckDays = new LinkedHashMap<String, StringBuilder>();
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
    private final List<String> mRequestPaths = new ArrayList<String>();

    private FeedStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
    }

    /** Starts a stand-in with an empty data set on a free port and makes it the JVM's http proxy. */
    public static FeedStandIn start() throws IOException {
        FeedStandIn feed = new FeedStandIn();
        feed.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.mServer.getAddress().getPort()));
        System.clearProperty("http.nonProxyHosts");
        return feed;
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** dateTime reads yyyy-MM-ddTHH:mm; status is e.g. "Pre-Game", "In-Progress" or "Final". */
    public synchronized Game addGame(String id, int sportId, String conferenceId, int week, String dateTime, String status) {
        Game game = new Game();
        game.id = id;
        game.sportId = sportId;
        game.conferenceId = conferenceId;
        game.week = week;
        game.dateTime = dateTime;
        game.status = status;
        mGames.add(game);
        return game;
    }

    /** Stories are served in the order added (newest first); a preview or recap is a story too. */
    public synchronized Story addStory(String id, int sportId, String conferenceId, String title) {
        Story story = new Story();
        story.id = id;
        story.sportId = sportId;
        story.conferenceId = conferenceId;
        story.title = title;
        mStories.add(story);
        return story;
    }

    /** date reads MM/dd/yyyy, each time HH:mm-HH:mm or "". */
    public synchronized void addScoreCheckDay(int sportId, String date, String time1, String time2) {
        String sport = String.valueOf(sportId);
        if (!mScoreCheckDays.containsKey(sport)) mScoreCheckDays.put(sport, new StringBuilder());
        mScoreCheckDays.get(sport).append("<day").append(attr("date", date)).append(attr("time1", time1))
                .append(attr("time2", time2)).append("/>");
    }

    public synchronized void addImage(String url, byte[] bytes) {
        URI uri = URI.create(url);
        mImages.put(uri.getHost() + uri.getPath(), bytes);
    }

    /** How many requests, answered or not, had a path starting with pathPrefix. */
    public synchronized int requestCount(String pathPrefix) {
        int count = 0;
        for (String path : mRequestPaths) {
            if (path.startsWith(pathPrefix)) count++;
        }
        return count;
    }

    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String type = "text/xml; charset=UTF-8";
        byte[] body;
        synchronized (this) {
            mRequestPaths.add(path);
            if (mImages.containsKey(host + path)) {
                body = mImages.get(host + path);
                type = URLConnection.guessContentTypeFromName(path);
            } else if (host.equals("bucket.scoresapp.example") && path.equals("/sports-schedules.xml")) {
                body = scoreCheckXml();
            } else if (host.equals("scoresapp.example") && path.equals("/api/csf.scores.live")) {
                body = gamesXml(parseQuery(uri.getRawQuery()));
            } else if (host.equals("feed.scoresapp.example")) {
                body = feedXml(path);
            } else {
                body = null;
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }

    private byte[] scoreCheckXml() {
        StringBuilder sb = new StringBuilder("<schedules>");
        for (Map.Entry<String, StringBuilder> sport : mScoreCheckDays.entrySet()) {
            sb.append("<sport").append(attr("id", sport.getKey())).append(">").append(sport.getValue()).append("</sport>");
        }
        return xml(sb.append("</schedules>"));
    }

    /** sportId, conferenceId, status, startDate/endDate (on the game's date, inclusive), sorted, limit. */
    private byte[] gamesXml(Map<String, String> query) {
        List<Game> games = new ArrayList<Game>();
        for (Game g : mGames) {
            String date = g.dateTime.length() >= 10 ? g.dateTime.substring(0, 10) : g.dateTime;
            if (matches(query.get("sportId"), String.valueOf(g.sportId))
                    && matches(query.get("conferenceId"), g.conferenceId)
                    && matches(query.get("status"), g.status)
                    && (!query.containsKey("startDate") || date.compareTo(query.get("startDate")) >= 0)
                    && (!query.containsKey("endDate") || date.compareTo(query.get("endDate")) <= 0)) {
                games.add(g);
            }
        }
        sortByDate(games, "desc".equals(query.get("sortDirection")));
        // primaryConference keeps every conference but puts that one's games first.
        final String primary = query.get("primaryConference");
        if (primary != null) {
            Collections.sort(games, new Comparator<Game>() {
                public int compare(Game a, Game b) {
                    return (primary.equals(a.conferenceId) ? 0 : 1) - (primary.equals(b.conferenceId) ? 0 : 1);
                }
            });
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : games.size();
        StringBuilder sb = new StringBuilder("<games>");
        for (Game g : games.subList(0, Math.max(0, Math.min(limit, games.size())))) {
            sb.append("<game").append(attr("id", g.id)).append("><status>").append(esc(g.status))
                    .append("</status><datetime>").append(esc(g.dateTime)).append("</datetime>");
            team(sb, "homeTeam", g.home);
            team(sb, "visitingTeam", g.visitor);
            sb.append("<score");
            for (Map.Entry<String, String> a : g.score.entrySet()) sb.append(attr(a.getKey(), a.getValue()));
            sb.append(">");
            points(sb, "homeTeamScore", g.home);
            points(sb, "visitorTeamScore", g.visitor);
            sb.append("</score><last-play").append(attr("textual-description", g.lastPlay)).append("/></game>");
        }
        return xml(sb.append("</games>"));
    }

    /** League schedules, team schedules, a page of stories, or one game story; null when no URL matches. */
    private byte[] feedXml(String path) {
        Matcher m;
        if ((m = LEAGUE_SCHEDULE.matcher(path)).matches() || (m = TEAM_SCHEDULE.matcher(path)).matches()) {
            boolean league = m.groupCount() == 3;
            List<Game> games = new ArrayList<Game>();
            for (Game g : mGames) {
                if (!m.group(1).equals(String.valueOf(g.sportId))) continue;
                if (league ? m.group(2).equals(g.conferenceId) && m.group(3).equals(String.valueOf(g.week))
                        : m.group(2).equals(g.home.collegeId) || m.group(2).equals(g.visitor.collegeId)) {
                    games.add(g);
                }
            }
            sortByDate(games, false);
            StringBuilder sb = new StringBuilder("<schedule>");
            for (Game g : games) {
                sb.append("<game").append(attr("id", g.id)).append(attr("datetime", g.dateTime))
                        .append(attr("status", g.status)).append(attr("previewId", g.previewId))
                        .append(attr("recapId", g.recapId)).append(attr("homeTeamName", g.home.name))
                        .append(attr("homeTeamScore", g.home.pointTotal)).append(attr("visitingTeamName", g.visitor.name))
                        .append(attr("visitingTeamScore", g.visitor.pointTotal)).append("/>");
            }
            return xml(sb.append("</schedule>"));
        }
        boolean page = (m = STORIES.matcher(path)).matches();
        if (!page && !(m = GAME_STORY.matcher(path)).matches()) return null;
        List<Story> stories = new ArrayList<Story>();
        for (Story s : mStories) {
            if (m.group(1).equals(String.valueOf(s.sportId)) && m.group(2).equals(page ? s.conferenceId : s.id)) {
                stories.add(s);
            }
        }
        if (page) {
            int offset = Math.min(Integer.parseInt(m.group(3)), stories.size());
            stories = stories.subList(offset, Math.min(offset + STORIES_PAGE_SIZE, stories.size()));
        } else if (stories.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<stories>");
        for (Story s : stories) {
            sb.append("<story").append(attr("id", s.id)).append(attr("title", s.title)).append(attr("summary", s.summary))
                    .append(attr("content", s.content)).append(attr("date", s.date)).append(attr("sourceTitle", s.sourceTitle))
                    .append(attr("sourceAuthor", s.sourceAuthor)).append(attr("sourceUrl", s.sourceUrl))
                    .append(attr("imageUrl", s.imageUrl)).append("/>");
        }
        return xml(sb.append("</stories>"));
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static void sortByDate(List<Game> games, final boolean descending) {
        Collections.sort(games, new Comparator<Game>() {
            public int compare(Game a, Game b) {
                return descending ? b.dateTime.compareTo(a.dateTime) : a.dateTime.compareTo(b.dateTime);
            }
        });
    }

    private static void team(StringBuilder sb, String tag, Team t) {
        sb.append("<").append(tag).append(attr("id", t.id)).append(attr("collegeId", t.collegeId)).append(attr("name", t.name))
                .append(attr("nick", t.nick)).append(attr("collegeAbbr", t.collegeAbbr)).append(attr("rank", t.rank)).append("/>");
    }

    private static void points(StringBuilder sb, String tag, Team t) {
        sb.append("<").append(tag).append(attr("pointTotal", t.pointTotal)).append(attr("pointQ1", t.pointQ1))
                .append(attr("pointQ2", t.pointQ2)).append(attr("pointQ3", t.pointQ3)).append(attr("pointQ4", t.pointQ4))
                .append(attr("pointOT", t.pointOT)).append("/>");
    }

    private static String attr(String name, String value) {
        return " " + name + "=\"" + esc(value) + "\"";
    }

    /** Escapes markup, and line breaks too so that they survive in attribute values. */
    private static String esc(String value) {
        return (value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\r", "&#13;").replace("\n", "&#10;");
    }

    private static byte[] xml(StringBuilder sb) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + sb).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
