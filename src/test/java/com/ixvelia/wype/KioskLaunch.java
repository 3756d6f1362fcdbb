package com.ixvelia.wype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskActivity;
import com.ixvelia.wype.ui.welcomescreen.WelcomeScreenKioskActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.utils.DebugPrefsUtil;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.content.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, against a running content stand-in, and follows the
 * activities it hands on to.
 */
public final class KioskLaunch {

    private KioskLaunch() {
    }

    public static void pointAt(ContentServer server) {
        // Stores the server's address as the app's base URL.
        DebugPrefsUtil.setServerBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    /**
     * Drops the process-wide components, so a test's own Application builds them afresh (with its
     * database and the server address set), as each run of the program does.
     */
    public static void resetComponents() throws ReflectiveOperationException {
        for (Class<?> wrapper : new Class<?>[]{CoreComponentWrapper.class, GenericComponentWrapper.class}) {
            // Looked up by name: renaming the "instance" field fails here with
            // NoSuchFieldException.
            Field instance = wrapper.getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the target object is null.
            instance.set(null, null);
        }
    }

    /** The manifest's launcher intent. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("The manifest names no launcher activity");
        }
        return intent;
    }

    /** Starts the activity of the intent, then each activity it starts in turn; returns the last. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = build(intent);
        while (true) {
            // The condition never holds, so each activity gets the full 2 s.
            settle(2000, () -> false);
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            // An intent with no component can't be built here, so the chain ends at it.
            if (next == null || next.getComponent() == null) {
                return controller;
            }
            controller = build(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        // Only activity classes on the test classpath can be loaded.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The brand kiosk a reader opens by tapping the customer's cover on the front page of titles. */
    public static IxveliaBrandKioskActivity brandKioskOf(String customer) {
        Activity front = Robolectric.buildActivity(WelcomeScreenKioskActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WelcomeScreenKioskActivity.class).putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, "nav_drawer_item_start")).setup().get();
        RecyclerView covers = front.findViewById(R.id.kiosk_recycler_view);
        Intent[] opened = new Intent[1];
        // Taps each cover in view, dropping any activity it starts for another customer. It then
        // scrolls half a screen so later covers come into view. The first matching intent wins.
        settle(10000, () -> {
            for (int i = 0; i < covers.getChildCount() && opened[0] == null; i++) {
                View cover = covers.getChildAt(i).findViewById(R.id.m1);
                Intent next = null;
                if (cover != null && cover.performClick()) {
                    next = shadowOf(front).getNextStartedActivity();
                }
                if (next != null && next.getStringArrayExtra(IxveliaBrandKioskActivity.TITLES)[0].startsWith(customer + "/")) {
                    opened[0] = next;
                }
            }
            covers.scrollBy(0, covers.getHeight() / 2);
            return opened[0] != null;
        });
        return Robolectric.buildActivity(IxveliaBrandKioskActivity.class, opened[0]).setup().get();
    }

    /** Runs the main looper while background work comes back, until done holds or the time is up. */
    public static void settle(long millis, BooleanSupplier done) {
        // Wall-clock time: each pass advances the main looper 50 ms and sleeps 50 ms, so
        // background threads can post back.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        // On time-out, runs whatever is already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static void visibleTexts(View view, List<String> texts) {
        // isShown is false under any hidden ancestor, so a hidden subtree adds nothing. Blank
        // texts are skipped and the rest are trimmed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
