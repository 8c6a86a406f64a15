package com.college.ClockPro;

import static com.college.AppTestSupport.launch;
import static com.college.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.college.AppTestSupport;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.TimeRangeCache;
import com.college.Globals.Globals;

import feedstub.FeedStandIn;
import feedstub.FeedStandIn.Game;
import feedstub.FeedStandIn.Story;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's tabs, ticker and options, each as a user would do it, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private FeedStandIn feed;
    /**
     * The current football week, so games added by game() land in the week the schedule and scores
     * tabs open on.
     */
    private int week;
    /**
     * The week's start date as yyyy-MM-dd, used both as the game date and in the expected
     * game-time string.
     */
    private String weekDay;

    @Before
    public void setUp() throws Exception {
        feed = AppTestSupport.setUp();
        week = CollegeDataManager.getFootballWeekNumber();
        // "&startDate=" is 11 characters, so characters 11 to 21 are the ten-character date. For
        // "&startDate=2011-09-11&endDate=2011-09-17" this gives "2011-09-11".
        weekDay = CollegeDataManager.getScheduleWeekString(week, 1).substring("&startDate=".length(), 21);
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private Game game(String id, String status, String visitor, String home) {
        // Every game uses sport 1, conference "6" and the current week, and starts at 19:00 on the
        // week's first day.
        Game game = feed.addGame(id, 1, "6", week, weekDay + "T19:00", status);
        // Name and nick are set the same, so a row shows the same team text whichever field it
        // uses.
        game.visitor.name = game.visitor.nick = visitor;
        game.home.name = game.home.nick = home;
        game.home.collegeId = "23";
        // Fixed totals of 14 for the visitor and 21 for the home team, which the asserts look for
        // as "Navy|14|Army|21|".
        game.visitor.pointTotal = "14";
        game.home.pointTotal = "21";
        return game;
    }

    /** The texts that a view shows, a list's rows and footers included. */
    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        // Each TextView adds its text and a "|". Buttons are TextViews, so their labels appear in
        // the string too.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append(shown(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static int page(MainActivity activity) {
        // In these tests page 0 is the schedule, 1 the news and 2 the scores.
        return ((ViewPager) activity.findViewById(R.id.myfivepanelpager)).getCurrentItem();
    }

    private static void click(MainActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // A click can start a load on a background thread, so the helper settles before the test
        // reads the screen.
        settle();
    }

    private static void pick(int item) throws Exception {
        // Picks a row by position from the most recently shown list dialog, for example the week
        // or conference picker.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
        settle();
    }

    @Test
    public void newsTabListsHeadlinesLoadsMoreAndSwitchesConference() throws Exception {
        // Thirty stories is more than the first page shows, so a "Load More Headlines" row ends
        // the list.
        for (int i = 0; i < 30; i++) {
            feed.addStory("s" + i, 1, "6", "Story " + i).summary = "Summary " + i;
        }
        MainActivity activity = launch(null);
        ListView list = activity.findViewById(R.id.list_news);
        // The app opens on the news page, index 1.
        assertEquals(1, page(activity));
        assertTrue(shown(list).contains("Story 0|Summary 0|"));
        assertTrue(shown(list).endsWith("Load More Headlines|"));

        // Position 25 is the row after the first page's headlines, the "Load More" row. The wait
        // ends when the adapter holds all 30 stories.
        list.performItemClick(null, 25, 0);
        settle(() -> list.getAdapter().getCount() == 30);
        assertTrue(shown(list).contains("Story 29|"));

        click(activity, R.id.news_next);
        assertEquals("Mid-American Conference", ((TextView) activity.findViewById(R.id.news_conf_name)).getText());
        assertTrue(shown(activity.findViewById(R.id.list_news)).contains("Headlines Are Not Available for :\nFootball - MAC"));

        click(activity, R.id.news_conf_name);
        pick(6);
        assertTrue(shown(activity.findViewById(R.id.list_news)).contains("Story 0|"));
    }

    @Test
    public void headlineShowsItsStoryAndBackReturnsToTheList() throws Exception {
        Story story = feed.addStory("h1", 1, "6", "Army wins");
        // The content holds a stray closing tag and then a removeformobile block. The asserts
        // check that the block's text is dropped and the text around it joins up as "Kept text".
        story.content = "A stray </removeformobile> then Kept<removeformobile>Cut</removeformobile> text";
        story.sourceTitle = "The Post";
        story.sourceAuthor = "Ann Writer";
        story.sourceUrl = "http://news.example/h1";
        story.imageUrl = "http://feed.scoresapp.example/images/h1.png";
        feed.addImage(story.imageUrl, Files.readAllBytes(Paths.get("src/main/res/drawable/header_logo.png")));
        MainActivity activity = launch(null);

        ((ListView) activity.findViewById(R.id.list_news)).performItemClick(null, 0, 0);
        settle();
        assertEquals("Army wins", ((TextView) activity.findViewById(R.id.headline_title)).getText().toString());
        String content = ((TextView) activity.findViewById(R.id.headline_content)).getText().toString();
        assertTrue(content, content.contains("Kept text") && !content.contains("Cut"));
        assertTrue(content.contains("The Post\nAnn Writer"));
        // The image loads in the background, so the test waits until the ImageView has a drawable.
        settle(() -> ((ImageView) activity.findViewById(R.id.headline_image)).getDrawable() != null);

        click(activity, R.id.headline_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share starts a chooser, and the wrapped intent carries the story's source URL as its
        // text.
        assertEquals(story.sourceUrl, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        click(activity, R.id.headline_view);
        assertEquals(story.sourceUrl, shadowOf(activity).getNextStartedActivity().getDataString());

        // onKeyDown must return true for Back, meaning the app handled it by closing the headline
        // view instead of leaving the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle();
        assertNull(activity.findViewById(R.id.headline_title));
        assertTrue(shown(activity.findViewById(R.id.list_news)).contains("Army wins|"));
        click(activity, R.id.scores);
        assertEquals(2, page(activity));
        assertNotNull(activity.findViewById(R.id.list_scores));
    }

    @Test
    public void scheduleTabShowsTheWeekAndMovesBetweenWeeks() throws Exception {
        game("g1", "Final", "Navy", "Army");
        MainActivity activity = launch(null);
        click(activity, R.id.schedule);
        assertEquals(0, page(activity));
        String tab = shown(activity.findViewById(R.id.list_schedules).getRootView());
        assertTrue(tab, tab.contains("Week " + week + "|Independents|"));
        assertTrue(tab.contains("Navy|14|Army|21|Final|"));
        assertTrue(tab.contains("* All Times Displayed in "));
        // On the current week the next-week button is disabled.
        assertFalse(activity.findViewById(R.id.schedule_next).isEnabled());

        click(activity, R.id.schedule_back);
        // One week back there are no games, so the list shows the not-available message with that
        // week's number.
        assertTrue(shown(activity.findViewById(R.id.list_schedules)).contains(
                "Schedules Are Not Available for :\nFootball - Independents - Week " + (week - 1)));
        click(activity, R.id.schedule_week_number);
        // The week picker is zero-based here: item 2 gives "Week 3".
        pick(2);
        assertEquals("Week 3", ((TextView) activity.findViewById(R.id.schedule_week_number)).getText());
        click(activity, R.id.schedule_conf_name);
        pick(1);
        assertEquals("ACC", ((TextView) activity.findViewById(R.id.schedule_conf_name)).getText());
    }

    @Test
    public void scheduleRowOpensItsRecapOrSharesTheGame() throws Exception {
        // Only g1 has a recap. The same story id is added below, so opening that row finds a story
        // to show.
        game("g1", "Final", "Navy", "Army").recapId = "r1";
        game("g2", "Pre-Game", "Army", "Air Force");
        feed.addStory("r1", 1, "6", "Army holds on").content = "Recap text";
        MainActivity activity = launch(null);
        click(activity, R.id.schedule);

        ((ListView) activity.findViewById(R.id.list_schedules)).performItemClick(null, 0, 0);
        settle(() -> activity.findViewById(R.id.headline_title) != null);
        assertEquals("Army holds on", ((TextView) activity.findViewById(R.id.headline_title)).getText().toString());
        // For a recap the share button reads "Share Game" instead of the story share label.
        assertEquals("Share Game", ((TextView) activity.findViewById(R.id.headline_share)).getText().toString());
        click(activity, R.id.headline_view);
        // In the recap view the view button goes back to the schedule page instead of opening a
        // link.
        assertEquals(0, page(activity));
        assertNull(activity.findViewById(R.id.headline_title));

        ((ListView) activity.findViewById(R.id.list_schedules)).performItemClick(null, 1, 0);
        // g2 has no recap, so clicking it starts a share chooser straight away. The wait ends once
        // that activity has been started.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject names the home team first: g2 has visitor Army and home Air Force, and the
        // subject reads "Air Force vs Army on ".
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Air Force vs Army on "));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("pname:" + activity.getPackageName()));
    }

    /** Runs the main looper to updateAll's next run, a minute after the last, and settles until shown. */
    private static long minuteAfter(long run, BooleanSupplier shown) throws Exception {
        // Moves the main looper's clock forward to run + 60000. If run is 5000 and the clock is at
        // 7000, it idles 58000 ms. The return value is the time of the following run, so calls can
        // be chained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(run + 60000 - SystemClock.uptimeMillis()));
        settle(shown);
        return run + 60000;
    }

    @Test
    public void scoresTabShowsTheWeeksGamesAndRefreshes() throws Exception {
        Game done = game("g1", "Final", "Navy", "Army");
        done.visitor.pointQ1 = "7";
        done.home.pointOT = "3";
        Game live = null;
        // This adds g2 to g29, so there are 29 games in all, and only g14 is in progress.
        for (int i = 2; i < 30; i++) {
            Game game = game("g" + i, i == 14 ? "In-Progress" : "Final", "Navy", "Army");
            game.score.put("quarter", "2");
            live = i == 14 ? game : live;
        }
        // A score-check range covering the whole of today lets the app treat live games as worth
        // refetching.
        feed.addScoreCheckDay(1, new SimpleDateFormat("MM/dd/yyyy").format(new Date()), "00:00-23:59", "");
        MainActivity activity = launch(null);
        TextView ticker = activity.findViewById(R.id.scrollText);
        click(activity, R.id.scores);
        assertEquals(2, page(activity));
        ListView list = activity.findViewById(R.id.list_scores);
        assertEquals("Independents", ((TextView) activity.findViewById(R.id.scores_conf_name)).getText());
        assertTrue(shown(list), shown(list).contains("Final"));
        assertTrue(shown(list).contains("Q2"));
        // After 100 ms the list has scrolled to the live game. g14 is the 14th of the 29 games, so
        // it sits at position 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(13, list.getFirstVisiblePosition());

        // Moving on to a full second after launch reaches the first refresh. run records that
        // moment so the next one can be placed a minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        long run = SystemClock.uptimeMillis();
        settle();

        // updateAll runs a minute after its last run; each run fetches the week's and the live games again
        game("later", "Pre-Game", "Navy", "Air Force");
        live.home.pointTotal = "35";
        // The count reaches 31 only once the game added after launch has been fetched. The ticker
        // shows the live game's new total.
        run = minuteAfter(run, () -> list.getAdapter().getCount() == 31 && ticker.getText().toString().contains("Army 35"));
        live.home.pointTotal = "42";
        // A second minute gives a second refetch, which shows that refreshes keep coming and do
        // not stop after one.
        minuteAfter(run, () -> shown(list).contains("42"));

        click(activity, R.id.scores_next);
        assertTrue(shown(activity.findViewById(R.id.list_scores)).contains("Scores Are Not Available for :\nFootball - MAC"));
    }

    @Test
    public void tickerShowsHeadlinesThenLiveGamesInAScoreCheckRange() throws Exception {
        feed.addStory("s1", 1, "6", "Army news");
        feed.addScoreCheckDay(1, new SimpleDateFormat("MM/dd/yyyy").format(new Date()), "00:00-23:59", "");
        MainActivity activity = launch(null);
        TextView ticker = activity.findViewById(R.id.scrollText);
        // The ticker starts on headlines about a second after launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(() -> ticker.getText().toString().contains("Army news"));

        Game live = game("g1", "In-Progress", "Mules", "Knights");
        live.score.put("quarter", "3");
        // Two minutes cover at least one refresh, which picks up the game added after launch. The
        // ticker text shows visitor, score, home, score and the quarter as "(Q3)".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settle(() -> ticker.getText().toString().contains("Mules 14 Knights 21 (Q3)"));

        // The hour leaves today's ranges while the app stays open
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        String other = String.format("%02d:00-%02d:59", hour, hour);
        // This overwrites the score-check file the app keeps in external storage. Both of sport
        // 1's ranges now miss the current hour, so the next refresh goes back to headlines.
        Files.write(Paths.get(Environment.getExternalStorageDirectory() + "/ClockWidget/" + Globals.deviceScoreCheckerXML),
                ("<schedules><sport id=\"1\"><day date=\"" + new SimpleDateFormat("MM/dd/yyyy").format(new Date())
                        + "\" time1=\"" + other + "\" time2=\"" + other + "\"/></sport></schedules>").getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle(() -> ticker.getText().toString().contains("Army news"));
    }

    @Test
    public void optionsOpenThePreferencesWhoseGameTypeSwitchesTheSport() throws Exception {
        MainActivity activity = launch(null);
        click(activity, R.id.options);
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), options.getComponent().getClassName());
        // The menu key opens the same preferences screen as the options button.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(options.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, options).setup().get();
        ((ListPreference) preferences.findPreference("game_type")).setValue("2");
        click(activity, R.id.schedule);
        assertEquals("Week " + CollegeDataManager.getBasketballWeekNumber(),
                ((TextView) activity.findViewById(R.id.schedule_week_number)).getText());
        assertEquals("Patriot", ((TextView) activity.findViewById(R.id.schedule_conf_name)).getText());
        assertTrue(shown(activity.findViewById(R.id.list_schedules)).contains("Basketball - Patriot"));
    }

    private static AlertDialog ratingDialog() {
        // Returns the first shown dialog that is not a ProgressDialog, which in this test is the
        // rating prompt. It returns null when only progress dialogs, or none at all, have been
        // shown.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof ProgressDialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void ratingPromptAsksAfterEnoughLaunchesUntilAnswered() throws Exception {
        // The launch count carries across launches in one test. Four launches are not enough for
        // the prompt, and the fifth shows it.
        for (int i = 0; i < 4; i++) {
            launch(null);
        }
        assertNull(ratingDialog());
        MainActivity activity = launch(null);
        ratingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting opens Globals.ANDROID_URL with "<packagename>" replaced by the app's package
        // name.
        assertEquals(Globals.ANDROID_URL.replace("<packagename>", activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // reset clears the list of shown dialogs, so the last check only sees dialogs from the
        // launch that follows.
        ShadowDialog.reset();
        launch(null);
        assertNull(ratingDialog());
    }

    @Test
    public void tabExtraOrRotationOpensThatPage() throws Exception {
        game("g1", "Final", "Navy", "Army");
        feed.addStory("h1", 1, "6", "Opened story");
        // A "tab" extra of "scores_6" opens the scores page, index 2.
        assertEquals(2, page(launch(new Intent().putExtra("tab", "scores_6"))));
        // "schedule_6%" followed by a week number opens the schedule on that week, which holds the
        // game added above.
        MainActivity schedule = launch(new Intent().putExtra("tab", "schedule_6%" + week));
        assertTrue(shown(schedule.findViewById(R.id.list_schedules)).contains("Navy|14|Army|"));

        // Filling the headline cache first means the story with id "h1" can be found when the
        // activity opens it from the extra.
        CollegeHeadlineCache.getInstance().updateHeadlines(1, "6");
        MainActivity headline = launch(new Intent().putExtra("tab", "headline").putExtra("id", "h1"));
        assertEquals("Opened story", ((TextView) headline.findViewById(R.id.headline_title)).getText().toString());

        AppTestSupport.recordPurchase("sub", 30);
        // This launch has no intent extras. After recreate, which is what a rotation does, the
        // activity has to come back on the schedule page it was left on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(controller.get(), R.id.schedule);
        controller.recreate();
        settle();
        assertEquals(0, page(controller.get()));
        assertTrue(shown(controller.get().findViewById(R.id.list_schedules)).contains("Navy|14|Army|"));
    }

    @Test
    public void updateKeepsThePrimaryTeamsGameTimes() throws Exception {
        game("g1", "Pre-Game", "Navy", "Army");
        launch(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // After the update cycle, the time-range cache holds the single pre-game game's start as
        // "yyyy-MM-dd HH:mm" on the week's first day.
        assertEquals("[" + weekDay + " 19:00]", TimeRangeCache.getInstance().getGameTimes().toString());
    }
}
