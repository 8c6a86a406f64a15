package com.college;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.college.ClockPro.MainActivity;
import com.college.Globals.Globals;

import feedstub.FeedStandIn;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the app's tests share: a fresh feed stand-in, a device folder, a subscription, a launch. */
public final class AppTestSupport {

    /**
     * Classes are named as strings and loaded by reflection, so each one's static instance field
     * can be cleared without its own reset method.
     */
    private static final String[] SINGLETONS = { "com.college.CollegeCaches.CollegeHeadlineCache",
            "com.college.CollegeCaches.CollegeScheduleCache", "com.college.CollegeCaches.CollegeGameCache",
            "com.college.CollegeCaches.TimeRangeCache", "com.SmartUtils.ImageCache" };

    private AppTestSupport() {
    }

    /** Clears what earlier tests left in the app's singletons and starts a feed stand-in with no data. */
    public static FeedStandIn setUp() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared, which drops the
                // held instance so the next getInstance builds a new one. Other static fields keep
                // whatever earlier tests put in them.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // A new folder per test keeps purchase files and other device data from earlier tests out
        // of this one. The trailing slash is needed because callers append relative paths straight
        // onto this string.
        Globals.deviceXMLPath = Files.createTempDirectory("device").toString() + "/";
        return FeedStandIn.start();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes purchase.xml where MainActivity.readPurchaseXML reads it. */
    public static File recordPurchase(String type, int daysAhead) throws Exception {
        // The file goes under deviceXMLPath + package name + "/files/". mkdirs returns false when
        // the folder already exists, and that result is ignored.
        File dir = new File(Globals.deviceXMLPath + context().getPackageName() + "/files/");
        dir.mkdirs();
        Calendar expire = Calendar.getInstance();
        // A negative daysAhead gives a past date, so recordPurchase("sub", -1) writes a
        // subscription that expired yesterday.
        expire.add(Calendar.DATE, daysAhead);
        File file = new File(dir, Globals.purchaseListXML);
        try (FileWriter w = new FileWriter(file)) {
            // FileWriter truncates, so each call replaces the earlier purchase instead of adding
            // one. Locale.ENGLISH keeps the yyyy-MM-dd digits the same whatever the default locale
            // is.
            w.write("<purchases><purchase type=\"" + type + "\" expireDate=\""
                    + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(expire.getTime())
                    + "\" appInstanceId=\"0\" time=\"" + System.currentTimeMillis() + "\"/></purchases>");
        }
        return file;
    }

    /** Launches MainActivity behind a valid subscription, then lets its first loads finish. */
    public static MainActivity launch(Intent intent) throws Exception {
        // Without a current "sub" purchase, MainActivity finishes and starts the purchase screen,
        // as PurchaseTest shows. Thirty days keeps the date valid for the whole test.
        recordPurchase("sub", 30);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper until the app's background threads are done and nothing is left to run. */
    public static void settle() throws InterruptedException {
        settle(() -> true);
    }

    /** As settle(), and until the condition holds (at most ten seconds). */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, because the looper's clock only moves when a test
        // advances it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs every main-looper task that is due now. Work posted by background threads
            // is picked up on the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked last, so it is only read once the threads and the looper
            // are quiet.
            if (!appThreadsRunning() && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives background threads real time to make progress between passes.
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not settle");
    }

    private static boolean appThreadsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Any live thread with the default "Thread-N" name counts, which is the name an
            // unnamed new Thread() gets. Named threads are never waited for.
            if (t.isAlive() && t.getName().startsWith("Thread-")) {
                return true;
            }
        }
        return false;
    }
}
