/*
 * Robolectric tests that launch MainActivity with its real layout, then drive it through simulated
 * touches, menu actions and shared-preference writes. They read back the counter texts, row
 * colors, text sizes and what the activity's SoundPool has played. The helpers work as one kit:
 * launch builds a resumed activity, tap sends a touch and drains the main looper, and setPref
 * stores a preference string. Several tests write preferences while the activity runs, so they
 * depend on the activity reacting to preference changes without a relaunch. The current pool is
 * read by reflection from the private field soundPool_cell.
 */
package com.elletor.wbcscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Drives MainActivity and PrefsActivity as the app joins them: real layout, menu and prefs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * COUNTERS, BUTTONS and ROWS are parallel: index i names the same row in all three. The loops
     * below rely on that order and on exactly six entries.
     */
    private static final int[] COUNTERS = {R.id.counter1, R.id.counter2, R.id.counter3,
            R.id.counter4, R.id.counter5, R.id.counter6};
    private static final int[] BUTTONS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
            R.id.btn6};
    private static final int[] ROWS = {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5,
            R.id.row6};
    /**
     * Expected background color resource per row for each theme, in the same index order as ROWS.
     * TWO_COLORS and BLACK_WHITE alternate two colors from row to row.
     */
    private static final int[] THEME_1 = {R.color.row1, R.color.row2, R.color.row3, R.color.row4,
            R.color.row5, R.color.row6};
    private static final int[] FULL_COLOR = {R.color.full_color_theme_row1,
            R.color.full_color_theme_row2, R.color.full_color_theme_row3,
            R.color.full_color_theme_row4, R.color.full_color_theme_row5,
            R.color.full_color_theme_row6};
    private static final int[] TWO_COLORS = {R.color.two_color_theme_row1,
            R.color.two_color_theme_row2, R.color.two_color_theme_row1,
            R.color.two_color_theme_row2, R.color.two_color_theme_row1,
            R.color.two_color_theme_row2};
    private static final int[] BLACK_WHITE = {android.R.color.white, android.R.color.black,
            android.R.color.white, android.R.color.black, android.R.color.white,
            android.R.color.black};

    private static MainActivity launch() {
        // setup carries the activity through create, start and resume, so the options menu exists
        // and resume-time theming has run before a test touches anything.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click listener is
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setPref(String key, String value) {
        // Uses commit rather than apply, so the value is stored before the next line launches an
        // activity or checks its reaction.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    /** A real touch: unlike performClick, it does nothing on a view that is not clickable. */
    private static void tap(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // Both events share one down time and the up comes 10 ms later, which reads as a tap and
        // not a long press; point (1,1) lies inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String total(MainActivity activity) {
        // The total is split over three digit views, left, middle and right, so joining them gives
        // a string such as "027".
        return text(activity, R.id.lTotalCounter) + text(activity, R.id.mTotalCounter)
                + text(activity, R.id.rTotalCounter);
    }

    private static Menu menu(MainActivity activity) {
        // The toolbar that serves as the support action bar, found by appcompat's id, holds the
        // inflated options menu.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static SoundPool pool(MainActivity activity) {
        // Returns whichever pool the activity holds now, so after a preference change it returns
        // the replacement; renaming the field breaks these tests.
        return ReflectionHelpers.getField(activity, "soundPool_cell");
    }

    private static ShadowSoundPool sound(MainActivity activity) {
        return shadowOf(pool(activity));
    }

    private static void assertRows(MainActivity activity, int[] colors) {
        for (int i = 0; i < 6; i++) {
            // The cast requires every row background to be a ColorDrawable; resolved color ints
            // are compared, not resource ids.
            int color = ((ColorDrawable) activity.findViewById(ROWS[i]).getBackground()).getColor();
            assertEquals("row" + (i + 1), activity.getResources().getColor(colors[i]), color);
        }
    }

    @Test
    public void startShowsSixEmptyRowsAndTheTitle() {
        MainActivity activity = launch();
        for (int id : COUNTERS) {
            assertEquals("00", text(activity, id));
        }
        assertEquals("000", total(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("WBCs Counter", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tapsOnCounterOrButtonCountTheirRowAndTheTotal() {
        MainActivity activity = launch();
        // Row r gets one button tap and r+1 counter taps, so it reaches r+2: rows read 02 to 07
        // and sum to 27, shown as "027". Five more taps on button 6 give 7+5=12 and a total of 32.
        for (int row = 0; row < 6; row++) {
            tap(activity, BUTTONS[row]);
            for (int i = 0; i <= row; i++) {
                tap(activity, COUNTERS[row]);
            }
        }
        for (int row = 0; row < 6; row++) {
            assertEquals("0" + (row + 2), text(activity, COUNTERS[row]));
        }
        assertEquals("027", total(activity));
        for (int i = 0; i < 5; i++) {
            tap(activity, BUTTONS[5]);
        }
        assertEquals("12", text(activity, R.id.counter6));
        assertEquals("032", total(activity));
    }

    @Test
    public void hundredthTapLocksEveryCounterAndPlaysSuccess() {
        MainActivity activity = launch();
        // 99 = 16*6 + 3, so cycling the buttons gives rows 1 to 3 seventeen taps and rows 4 to 6
        // sixteen. The tap on counter 4 then makes it 17 and the total 100.
        for (int i = 0; i < 99; i++) {
            tap(activity, BUTTONS[i % 6]);
        }
        assertFalse(sound(activity).wasResourcePlayed(R.raw.success));
        tap(activity, R.id.counter4);
        assertEquals("100", total(activity));
        assertEquals("17", text(activity, R.id.counter4));
        assertTrue(sound(activity).wasResourcePlayed(R.raw.success));

        // Once the total is 100, every tap on a counter or button is ignored, so the counts
        // asserted below are unchanged.
        for (int row = 0; row < 6; row++) {
            tap(activity, COUNTERS[row]);
            tap(activity, BUTTONS[row]);
        }
        assertEquals("100", total(activity));
        assertEquals("17", text(activity, R.id.counter1));
        assertEquals("17", text(activity, R.id.counter4));
        assertEquals("16", text(activity, R.id.counter6));
    }

    @Test
    public void resetClearsUnlocksAndPlaysSuccess() {
        MainActivity activity = launch();
        for (int i = 0; i < 100; i++) {
            tap(activity, COUNTERS[i % 6]);
        }
        // Clearing the played list means the success check below can only pass because of the
        // reset.
        sound(activity).clearPlayed();

        menu(activity).performIdentifierAction(R.id.action_reset, 0);
        for (int id : COUNTERS) {
            assertEquals("00", text(activity, id));
        }
        assertEquals("000", total(activity));
        assertTrue(sound(activity).wasResourcePlayed(R.raw.success));

        // After the reset taps count again: two per row gives "02" each and a total of 12.
        for (int row = 0; row < 6; row++) {
            tap(activity, COUNTERS[row]);
            tap(activity, BUTTONS[row]);
            assertEquals("02", text(activity, COUNTERS[row]));
        }
        assertEquals("012", total(activity));
    }

    @Test
    public void eachTapPlaysTheChosenSoundAndSilentPlaysNone() {
        // The values asserted here map "1" to balloon, "2" to water drop, "3" to tut and "0" to
        // silent. Setting "3" before launch makes the first pool load tut.
        setPref("soundListPref", "3");
        MainActivity activity = launch();
        tap(activity, R.id.btn1);
        assertTrue(sound(activity).wasResourcePlayed(R.raw.tut));

        // The activity is not relaunched, so the new sound must come from its reaction to the
        // preference change.
        setPref("soundListPref", "1");
        tap(activity, R.id.counter2);
        assertTrue(sound(activity).wasResourcePlayed(R.raw.balloon));
        setPref("soundListPref", "2");
        tap(activity, R.id.btn3);
        assertTrue(sound(activity).wasResourcePlayed(R.raw.water_drop));

        // Silent releases the last pool, so nothing further may reach it: not a tap, the lock or a reset.
        setPref("soundListPref", "0");
        sound(activity).clearPlayed();
        for (int i = 0; i < 100; i++) {
            // A hundred taps reach the lock, which would play success if any pool were still being
            // used.
            tap(activity, BUTTONS[i % 6]);
        }
        menu(activity).performIdentifierAction(R.id.action_reset, 0);
        assertEquals("000", total(activity));
        assertFalse(sound(activity).wasResourcePlayed(R.raw.water_drop));
        assertFalse(sound(activity).wasResourcePlayed(R.raw.success));
    }

    @Test
    public void aReplacedSoundPoolIsReleasedAndDestroyReleasesTheLast() {
        // The first pool comes from setup and the second from a pause and resume. The third comes
        // from a preference change, so each of these replaces the field.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SoundPool first = pool(controller.get());
        controller.pause().resume();
        SoundPool second = pool(controller.get());
        setPref("soundListPref", "3");
        SoundPool third = pool(controller.get());
        controller.pause().stop().destroy();
        setPref("soundListPref", "2");
        // After destroy, a preference change leaves the field on the third pool, so no new pool is
        // made for a destroyed activity.
        assertSame(third, pool(controller.get()));
        for (SoundPool released : new SoundPool[] {first, second, third}) {
            // mState is read from the pool's private field and compared with the platform's
            // released player state.
            assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                    (int) ReflectionHelpers.getField(released, "mState"));
        }
    }

    @Test
    public void chosenThemeColorsTheRowsOnResume() {
        String[] themes = {"1", "2", "3", "4"};
        int[][] colors = {THEME_1, FULL_COLOR, TWO_COLORS, BLACK_WHITE};
        // Each pass launches a fresh activity, so the colors checked are the ones applied while it
        // starts and resumes under that theme value.
        for (int i = 0; i < themes.length; i++) {
            setPref("themeListPref", themes[i]);
            assertRows(launch(), colors[i]);
        }
    }

    @Test
    public void themeOneAndFullColorApplyAtOnce() {
        MainActivity activity = launch();
        // The activity stays running; only themes "1" and "2" are shown here to apply at once.
        setPref("themeListPref", "2");
        assertRows(activity, FULL_COLOR);
        setPref("themeListPref", "1");
        assertRows(activity, THEME_1);
    }

    @Test
    public void settingsOpenPrefsWhoseSummariesFollowTheChoice() {
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.action_settings, 0);
        // The settings item starts PrefsActivity by explicit component, and that captured intent
        // is reused to build the preferences screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), started.getComponent().getClassName());

        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, started).setup().get();
        ListPreference sound = (ListPreference) prefs.findPreference("soundListPref");
        ListPreference theme = (ListPreference) prefs.findPreference("themeListPref");
        // With no stored value the summaries show the defaults Balloon and Theme 1. After setValue
        // they change at once, so each summary follows its list choice.
        assertEquals("Balloon", sound.getSummary().toString());
        assertEquals("Theme 1", theme.getSummary().toString());

        sound.setValue("2");
        theme.setValue("4");
        assertEquals("Water drop", sound.getSummary().toString());
        assertEquals("Black and white", theme.getSummary().toString());
    }

    @Test
    public void shareCarriesTheAppNameAndItsStoreAddress() throws Exception {
        MainActivity activity = launch();
        android.support.v7.widget.ShareActionProvider provider =
                (android.support.v7.widget.ShareActionProvider) MenuItemCompat.getActionProvider(
                        menu(activity).findItem(R.id.action_share));
        // The provider keeps its intent in the support library's chooser model, which is not public.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", android.content.Context.class, String.class);
        // get is a static factory keyed by history file name, so passing the provider's file name
        // returns the model that already holds the provider's share intent.
        get.setAccessible(true);
        Object model = get.invoke(null, activity,
                ReflectionHelpers.getField(provider, "mShareHistoryFileName"));
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("WBCs Counter", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is fixed; words may come before the store address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.elletor.wbcscounter"));
    }

    /** The default screen, 320 x 470 at 160 dpi, has a 3.55 inch diagonal: 15 sp. */
    @Test
    public void textSizeFollowsASmallScreen() {
        // At mdpi getTextSize, which is in pixels, equals the size in sp, so 15 is compared
        // directly.
        assertTextSizes(launch(), 15);
    }

    /** 1280 x 800 at 160 dpi is a 9.43 inch diagonal: 65 sp. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void textSizeFollowsALargeScreen() {
        assertTextSizes(launch(), 65);
    }

    /** At mdpi one sp is one pixel. */
    private static void assertTextSizes(MainActivity activity, float sp) {
        for (int id : COUNTERS) {
            assertEquals(sp, ((TextView) activity.findViewById(id)).getTextSize(), 0);
        }
        int[] totals = {R.id.lTotalCounter, R.id.mTotalCounter, R.id.rTotalCounter};
        for (int id : totals) {
            // The three total digits are always 6 sp larger than the row counters: 21 on the small
            // screen and 71 on the large one.
            assertEquals(sp + 6, ((TextView) activity.findViewById(id)).getTextSize(), 0);
        }
    }
}
