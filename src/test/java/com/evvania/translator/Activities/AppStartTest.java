/*
 * Robolectric tests of app start-up that build the splash and intro activities, read back the
 * intents they start, and advance the main looper by whole seconds to reach timed hand-offs. The
 * stored APP_INTRO flag decides the route: the first test finds it unset and goes straight to the
 * intro, while the second sets it before building a new splash. next consumes one started intent
 * per call, so the tests call it to discard intents they are done with.
 */
package com.evvania.translator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.evvania.translator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** Jobs 1 and 2: the launcher activity, and the intro that plays on the first launch only. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Pops the oldest intent the activity has started, or returns null when none is left.
     */
    static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle(int seconds) {
        // Runs main-looper tasks due within the given seconds, so delayed hand-offs happen without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test public void firstLaunchOpensTheIntroAtOnce() {
        AuthSplash splash = Robolectric.buildActivity(AuthSplash.class).setup().get();
        // With no APP_INTRO stored, setup alone has already started the intro, with no looper time
        // passing.
        assertEquals(Authkms.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test public void laterLaunchOpensHomeAfterTwoSeconds() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        AuthSplash splash = Robolectric.buildActivity(AuthSplash.class).setup().get();
        splash.putShared("APP_INTRO", "Y");
        // Drains the intro intent of this first splash so it is not read as the second splash's
        // intent.
        next(splash);
        splash = Robolectric.buildActivity(AuthSplash.class).setup().get();
        // After one second nothing has started, and after the second one Home has, so the delay is
        // more than one second and at most two.
        idle(1);
        assertNull(next(splash));
        idle(1);
        Intent home = next(splash);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());

        // Builds Home with the exact intent the splash sent.
        Home screen = Robolectric.buildActivity(Home.class, home).setup().get();
        for (int id : new int[]{R.id.import_file, R.id.export_file, R.id.import_loc, R.id.export_loc})
            assertTrue(screen.findViewById(id).isShown());
        // No file has been picked in this run, so the row container starts empty.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ntcontainer)).getChildCount());
    }

    @Test public void introShowsTheLabelsOneBySecondThenOpensHome() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Pausing the Choreographer keeps the started animations attached to their views while
        // they are checked.
        ShadowChoreographer.setPaused(true);
        Authkms intro = Robolectric.buildActivity(Authkms.class).setup().get();
        // The intro stores the flag on creation, which sends later launches to Home.
        assertEquals("Y", intro.getShared("APP_INTRO"));
        CharSequence title = intro.tv(R.id.kmlabs).getText();
        assertEquals("KM LABS", title.toString());
        Spanned spanned = (Spanned) title;
        // The first foreground span starts at index 3, so "KM " keeps the default color and the
        // span covers "LABS".
        ForegroundColorSpan labs = spanned.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(3, spanned.getSpanStart(labs));
        // OR-ing in full alpha lets the span color match the parsed color, which always has full
        // alpha.
        assertEquals(Color.parseColor("#0ea691"), labs.getForegroundColor() | 0xff000000);
        assertNotNull(intro.findViewById(R.id.kmlabs).getAnimation());

        int[] labels = {R.id.dream, R.id.grow, R.id.together};
        // Round k expects the first k labels visible and animated and the rest invisible, then
        // advances one second. Three labels give four rounds, and round 0, before any time passes,
        // expects none visible.
        for (int shown = 0; shown <= labels.length; shown++) {
            for (int i = 0; i < labels.length; i++) {
                View label = intro.findViewById(labels[i]);
                assertEquals(i < shown ? View.VISIBLE : View.INVISIBLE, label.getVisibility());
                if (i < shown) assertNotNull(label.getAnimation());
            }
            // No screen is started while labels are still appearing.
            assertNull(next(intro));
            idle(1);
        }
        // After four one-second steps the intro hands over to Home.
        assertEquals(Home.class.getName(), next(intro).getComponent().getClassName());
    }
}
