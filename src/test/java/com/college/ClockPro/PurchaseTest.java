/*
 * Checks the purchase gate and the purchase screen. MainActivity stays open only when the device
 * folder holds an unexpired "sub" purchase; otherwise it finishes and starts purchaseV3. The
 * subscribe button records a purchase only when BillingStandIn reports a payment, and the no
 * button just finishes. The last test shows that the score-check file is fetched once per stored
 * day and that availability follows sport 1's ranges.
 */
package com.college.ClockPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.college.AppTestSupport;
import com.college.Globals.Globals;
import com.college.billing.BillingStandIn;

import feedstub.FeedStandIn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The purchase check, the purchase screen's buttons, the daily score-check file. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private FeedStandIn mFeed;

    @Before
    public void setUp() throws Exception {
        mFeed = AppTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // The paid flag is static in BillingStandIn and is reset here so it cannot leak into the
        // next test.
        BillingStandIn.setPaidForTest(false);
        mFeed.stop();
    }

    private static MainActivity start() throws Exception {
        // Unlike AppTestSupport.launch, this writes no purchase first, so the result depends only
        // on what the test recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        return main;
    }

    private static void assertSentToPurchase(Activity main) {
        assertTrue(main.isFinishing());
        assertEquals(purchaseV3.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyAValidSubscriptionKeepsTheMainScreen() throws Exception {
        // With no purchase file at all, the main screen is refused.
        assertSentToPurchase(start());
        AppTestSupport.recordPurchase("sub", -1);
        assertSentToPurchase(start());
        // Each recordPurchase overwrites the last one. An unexpired purchase of type "inapp" is
        // still refused; only "sub" counts.
        AppTestSupport.recordPurchase("inapp", 30);
        assertSentToPurchase(start());
        AppTestSupport.recordPurchase("sub", 2);
        MainActivity main = start();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void subscribeRecordsOnlyWhenPaidAndNoLeaves() throws Exception {
        purchaseV3 screen = Robolectric.buildActivity(purchaseV3.class).setup().get();
        screen.findViewById(R.id.btnSubscribe).performClick();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Subscription not completed.", ((TextView) screen.findViewById(R.id.txtSubText)).getText().toString());
        // A failed subscribe writes no purchase, so the main screen still sends the user to the
        // purchase screen.
        assertSentToPurchase(start());

        BillingStandIn.setPaidForTest(true);
        screen.findViewById(R.id.btnSubscribe).performClick();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the intent the purchase screen started shows that the
        // recorded purchase now passes the check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        purchaseV3 other = Robolectric.buildActivity(purchaseV3.class).setup().get();
        other.findViewById(R.id.btnNo).performClick();
        assertTrue(other.isFinishing());
        // The no button starts nothing, so the user is not sent back to the main screen.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void scoreCheckFileIsFetchedOnceADayAndReadForTheSport() throws Exception {
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String holding = String.format("%02d:00-%02d:59", hour, hour);
        int other = (hour + 12) % 24;
        // Sport 1 is given a range twelve hours away and sport 2 one covering the current hour.
        // Since availability stays false, only sport 1's ranges are being read.
        mFeed.addScoreCheckDay(1, today, String.format("%02d:00-%02d:59", other, other), "");
        mFeed.addScoreCheckDay(2, today, holding, "");
        // A failed download is no day's download: the next start fetches the file
        String url = Globals.urlScoreCheckRange;
        Globals.urlScoreCheckRange = url.replace("sports-schedules", "missing");
        assertFalse(AppTestSupport.launch(new Intent()).ScoreCheckAvailable);
        Globals.urlScoreCheckRange = url;
        assertFalse(AppTestSupport.launch(new Intent()).ScoreCheckAvailable);
        // The count of 1 comes from the second launch only, because the failed launch asked for a
        // different path.
        assertEquals(1, mFeed.requestCount("/sports-schedules.xml"));

        mFeed.addScoreCheckDay(1, today, "", holding);
        assertFalse(AppTestSupport.launch(new Intent()).ScoreCheckAvailable);
        assertEquals(1, mFeed.requestCount("/sports-schedules.xml"));

        AppTestSupport.context().getSharedPreferences(AppTestSupport.context().getPackageName(), 0).edit()
                .putString("fileStoreDate", "2000-1-1").commit();
        assertTrue(AppTestSupport.launch(new Intent()).ScoreCheckAvailable);
        assertEquals(2, mFeed.requestCount("/sports-schedules.xml"));
    }
}
