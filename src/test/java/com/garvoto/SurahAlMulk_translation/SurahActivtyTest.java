/*
 * Robolectric tests that launch Surah_Activty from its launcher intent and drive it through
 * buttons, list taps, lifecycle calls, phone-state changes and the settings screen. They check the
 * highlighted row, the player's position and state, and the shown text. The row helper builds a
 * fresh view from the list's adapter, so it reflects GlobalContrast's current state rather than
 * what is drawn on screen.
 */
package com.garvoto.SurahAlMulk_translation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.telephony.*;
import android.util.Xml;
import android.view.View;
import android.widget.*;

import com.garvoto.SurahAlMulk_translation.adapter.XMLParser;
import com.garvoto.SurahAlMulk_translation.sharedPreference.SettingsSharedPref;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurahActivtyTest {

    GlobalContrast app = (GlobalContrast) RuntimeEnvironment.getApplication();
    ActivityController<Surah_Activty> controller;
    Surah_Activty activity;
    ListView list;

    /** Starts the app from its launcher intent; the recitation lasts 8 s. */
    @Before
    public void launch() {
        // Any AsyncTask's background work runs inline on the calling thread, so work started
        // during setup() is done before a test looks at the list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String pkg = app.getPackageName();
        int audio = app.getResources().getIdentifier("reciter_1", "raw", pkg);
        // The shadow player only prepares data sources it knows, so the URI of the raw reciter_1
        // resource is registered with a duration of 8000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + audio), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
        controller = Robolectric.buildActivity(Surah_Activty.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listView);
    }

    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    boolean highlighted(int position) {
        // setBackgroundColor leaves a ColorDrawable, and Color.TRANSPARENT is 0, so any other
        // color counts as highlighted.
        return ((ColorDrawable) row(position).getBackground()).getColor() != 0;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    MediaPlayer player() {
        return activity.mMediaplayer;
    }

    /** Moves the clock, then runs due tasks one at a time (the highlight poller re-posts itself). */
    void advance(int ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // The cap of 40 tasks ends the loop even when a task keeps re-posting itself and the
        // looper never goes idle.
        for (int i = 0; i < 40 && !shadowOf(getMainLooper()).isIdle(); i++)
            shadowOf(getMainLooper()).runOneTask();
    }

    void call(int state) {
        // Setting the state on the shadow notifies the listeners registered with the telephony
        // manager, as a real call would.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
    }

    @Test
    public void launcherListsSurahAlMulk() {
        // 31 rows are the opening plus ayahs 1 to 30, matching the 31 row starts in time_Reciter_1
        // before its final entry.
        assertEquals(31, list.getCount());
        assertEquals("In the name of Allah, the most Beneficent, the Marciful.", text(0, R.id.txt_translation));
        assertEquals(Arrays.asList("ar 5", "en 5", "translit 5"),
                Arrays.asList(text(5, R.id.txt_arabic), text(5, R.id.txt_translation), text(5, R.id.txt_transliteration)));
        assertFalse(highlighted(0));
    }

    @Test
    public void playHighlightsTheRecitedRowAndPauseKeepsThePosition() {
        // An activity that is only created, never started, must keep its stop button disabled even
        // after a play click.
        Surah_Activty early = Robolectric.buildActivity(Surah_Activty.class).create().get();
        early.findViewById(R.id.btn_play).performClick();
        assertFalse(early.findViewById(R.id.btn_stop).isEnabled());
        click(R.id.btn_play);
        assertEquals(R.drawable.ic_pause_black_24dp, icon());
        // At 600 ms playback lies between the row starts 500 and 750, so row 2 is the one
        // highlighted and selected.
        advance(600);
        assertTrue(highlighted(2));
        assertFalse(highlighted(1));
        assertEquals(2, list.getSelectedItemPosition());

        click(R.id.btn_play);
        assertEquals(R.drawable.ic_play_arrow, icon());
        // Pausing freezes the position, so a further second of clock time must leave it unchanged.
        int position = player().getCurrentPosition();
        advance(1000);
        assertEquals(position, player().getCurrentPosition());
    }

    @Test
    public void stopAndTheEndOfTheAudioRewindAndClear() {
        View stop = activity.findViewById(R.id.btn_stop);
        assertFalse(stop.isEnabled());
        click(R.id.btn_play);
        assertTrue(stop.isEnabled());
        advance(600);
        click(R.id.btn_stop);
        // advance(0) runs only the tasks already due, letting the effects of stop settle before
        // the checks.
        advance(0);
        assertEquals(0, player().getCurrentPosition());
        assertFalse(highlighted(2));
        assertFalse(stop.isEnabled());
        assertEquals(R.drawable.ic_play_arrow, icon());

        click(R.id.btn_play);
        // Forty steps of 300 ms cover 12000 ms, past the 8000 ms audio, so the end of playback is
        // reached before the loop gives up.
        for (int i = 0; i < 40 && player().isPlaying(); i++)
            advance(300);
        assertEquals(-1, app.ayahPos);
        assertFalse(stop.isEnabled());
    }

    @Test
    public void tappingARowJumpsWhilePlayingAndMarksTheNextStartWhilePaused() {
        click(R.id.btn_play);
        list.performItemClick(null, 10, 10);
        advance(0);
        // Tapping row 10 while playing seeks to time_Reciter_1[10], which is 2500 ms, and playback
        // carries on.
        assertEquals(2500, player().getCurrentPosition());
        assertTrue(player().isPlaying());
        assertTrue(highlighted(10));

        click(R.id.btn_play);
        // While paused, a tap only marks row 20; the next play then starts from that row's entry,
        // 5000 ms.
        list.performItemClick(null, 20, 20);
        assertFalse(player().isPlaying());
        assertTrue(highlighted(20));
        click(R.id.btn_play);
        advance(0);
        assertEquals(5000, player().getCurrentPosition());
    }

    @Test
    public void settingsOpenThroughTheInterstitialAndApplyOnReturn() {
        click(R.id.btn_play);
        click(R.id.btn_settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Pausing after opening settings must stop the audio, whereas an ordinary pause keeps it
        // playing.
        controller.pause();
        assertFalse(player().isPlaying());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        ((Spinner) settings.get().findViewById(R.id.spinner_translation)).setSelection(11);
        ((CheckBox) settings.get().findViewById(R.id.chk_transliteration)).setChecked(false);
        ((SeekBar) settings.get().findViewById(R.id.seek_font)).setProgress(4);
        // Pausing the settings screen saves spinner row 11 as translation 12, transliteration off
        // and size step 4, and a newly built settings screen must read row 11 back.
        settings.pause();
        Spinner reopened = Robolectric.buildActivity(SettingsActivity.class, next).setup().get().findViewById(R.id.spinner_translation);
        assertEquals(11, reopened.getSelectedItemPosition());

        controller.resume();
        advance(0);
        TextView arabic = row(5).findViewById(R.id.txt_arabic);
        // getTextSize is in pixels, so comparing it with the sp value fontSize_A_med[4], which is
        // 30, relies on a medium-size test screen with one pixel per sp.
        assertEquals(app.fontSize_A_med[4], arabic.getTextSize(), 0.01);
        assertEquals(View.GONE, row(5).findViewById(R.id.txt_transliteration).getVisibility());
        // The first resume already shows the new size and hides transliteration, but the
        // translation is still English; only after another pause and resume does translation 12
        // show "ur 5".
        assertEquals("en 5", text(5, R.id.txt_translation));
        controller.pause().resume();
        advance(0);
        assertEquals("ur 5", text(5, R.id.txt_translation));
    }

    @Test
    public void aCallPausesAndIdleResumesOnlyWhatTheCallPaused() {
        Robolectric.buildActivity(Surah_Activty.class).create();
        click(R.id.btn_play);
        // Ringing pauses playback and going idle resumes it because the call did the pausing;
        // after a user pause, going idle must leave playback paused.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().isPlaying());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player().isPlaying());

        click(R.id.btn_play);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player().isPlaying());
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        assertTrue(activity.isNetworkConnected());
        // Without active network info the check must report false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(activity.isNetworkConnected());
    }

    @Test
    public void leavingKeepsPlayingUnlessForSettingsAndDestroyReleases() {
        click(R.id.btn_play);
        controller.pause();
        assertTrue(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
        controller.pause().stop().destroy();
        // END is the shadow player's state after release(), so destroying the activity must
        // release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The same listener is registered again with LISTEN_NONE, which ends all phone-state
        // callbacks.
        assertEquals(activity.phoneStateListener, telephony.getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
    }

    @Test
    public void parserTakesOnlyTheAskedSura() throws Exception {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new StringReader("<quran><sura index=\"66\"><aya text=\"a\"/></sura><sura index=\"67\"><aya text=\"b\"/></sura></quran>"));
        // Aya "a" is skipped because inSura turns true only on the sura whose index attribute
        // equals "67", and the opening text always comes first.
        assertEquals(Arrays.asList("open", "b"), XMLParser.getTranslatedAyaList(app, xpp, 67, "open"));
    }

    @Test
    public void aStoredTranslationOutsideOneToTwelveShowsEnglish() {
        // A stored 13 lies outside 1 to 12, and after a pause and resume the activity must show
        // the English text.
        new SettingsSharedPref(app).setTranslationSettings(13);
        controller.pause().resume();
        advance(0);
        assertEquals("en 5", text(5, R.id.txt_translation));
    }
}
