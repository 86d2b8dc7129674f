/*
 * Shows the ayahs of one surah in a list (Arabic text, a chosen translation and a transliteration)
 * and plays a single recitation file, highlighting each ayah as playback passes its start time.
 * onCreate wires the views, ads, row taps and call-state listener; every onResume runs
 * AsyncTaskHandler, which loads settings and the player in the background and then either builds
 * the list or only refreshes it after a return from settings. Playback state is shared through the
 * fields play, delayIndex and rowClick and through the ayahPos value on the application object,
 * which the adapter refresh picks up. The sendUpdatesToUI runnable advances the highlight and is
 * stopped and restarted by play, pause, stop, row taps, lifecycle and call events.
 */
package com.garvoto.SurahAlMulk_translation;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garvoto.SurahAlMulk_translation.DataModel.SurahModel;
import com.garvoto.SurahAlMulk_translation.adapter.CustomAyaListAdapter;
import com.garvoto.SurahAlMulk_translation.adapter.XMLParser;
import com.garvoto.SurahAlMulk_translation.sharedPreference.SettingsSharedPref;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Surah_Activty extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    SettingsSharedPref settngPref;
    ListView ayahListView;
    MediaPlayer mMediaplayer;
    ImageView btnAudio, btnTransprnt, btnStop;
    private final Handler handler = new Handler();
    RelativeLayout mainLayout;
    /**
     * Surah number passed to every XMLParser.getTranslatedAyaList call.
     */
    int suraPosition = 67;
    XmlPullParser xpp;
    int fontArabic, fontEnglish, chkTranslation_pos;
    String suraName;
    /**
     * play is 1 while playing and 0 otherwise; delayIndex is the index of the next ayah whose
     * start time the update loop is waiting for.
     */
    int play = 0, delayIndex = 0, topPadding = 15, f_index;
    CustomAyaListAdapter customAdapter;
    /**
     * callCheck marks audio paused by a call, chkSettngs marks a trip to settings, and rowClick
     * marks a row tapped while paused that playback should start from.
     */
    boolean callCheck = false, chkTransliteration = true, chkSettngs = false, rowClick = false;
    String str_trans;
    /**
     * Ayah start times in milliseconds, indexed by ayah position; it stays empty until
     * initializeSettings replaces it.
     */
    int[] timeAyahSurah = new int[0];
    TelephonyManager telephonyManeger;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah_yaseen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        settngPref = new SettingsSharedPref(this);
        mainLayout = findViewById(R.id.main_layout);

        //Loading Ads
        AdView adview = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adview.loadAd(adRequest);

        ayahListView = findViewById(R.id.listView);

        btnAudio = findViewById(R.id.btn_play);
        btnStop = findViewById(R.id.btn_stop);
        // Nothing has played yet, so there is nothing to stop.
        btnStop.setEnabled(false);

        // Must run before onResume, which calls isLoaded on the interstitial.
        ini_intersitialad();
        ((GlobalContrast) getApplication()).ayahPos = -1;
        // Row taps either jump playback to that ayah or just mark it, see chkSelection.
        ayahListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                chkSelection(pos);
            }
        });
        // Registered here and unregistered in onDestroy with LISTEN_NONE.
        telephonyManeger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManeger != null)
            telephonyManeger.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Reads stored preferences and writes the resulting font sizes, translation choice and
     * transliteration flag to the application object. It runs from doInBackground, so any
     * exception here is caught and printed there.
     */
    public void initializeSettings() {
        int[] fontSize_A = new int[0];
        ((GlobalContrast) getApplication()).setTypeFace(getApplicationContext());

        String device = settngPref.getDevice();

        HashMap<String, Boolean> map = settngPref.getTransSettings();
        HashMap<String, Integer> fontdata = settngPref.getFontSettings();
        HashMap<String, Integer> translationList = settngPref.getTranslationSettings();
        chkTranslation_pos = translationList.get("translation");
        chkTransliteration = map.get("transliteration");
        f_index = fontdata.get("fontIndex");
        fontArabic = fontdata.get("fontArabic");
        fontEnglish = fontdata.get("fontEnglish");
        // A stored font index of -1 falls back to index 2.
        if (f_index == -1)
            f_index = 2;
        // Only "small", "medium" and "large" are handled. Any other value leaves fontSize_A empty.
        if (device.equals("small")) {
            topPadding = 40;
            fontSize_A = ((GlobalContrast) getApplication()).fontSize_A_small;
            ((GlobalContrast) getApplication()).font_size_eng = ((GlobalContrast) getApplication()).fontSize_E_small[f_index];

        } else if (device.equals("medium")) {
            topPadding = 50;
            fontSize_A = ((GlobalContrast) getApplication()).fontSize_A_med;
            ((GlobalContrast) getApplication()).font_size_eng = ((GlobalContrast) getApplication()).fontSize_E_med[f_index];
        } else if (device.equals("large")) {
            topPadding = 30;
            fontSize_A = ((GlobalContrast) getApplication()).fontSize_A_large;
            ((GlobalContrast) getApplication()).font_size_eng = ((GlobalContrast) getApplication()).fontSize_E_large[f_index];
        }

        ((GlobalContrast) getApplication()).ayahPadding = 0;


        ((GlobalContrast) getApplication()).font_size_arabic = fontSize_A[f_index];

        // The timing table comes from the application object, and focusOnView compares its entries
        // with the player position.
        timeAyahSurah = ((GlobalContrast) getApplication()).time_Reciter_1;


        ((GlobalContrast) getApplication()).translationPos = chkTranslation_pos;
        ((GlobalContrast) getApplication()).showTransliteration = chkTransliteration;


    }

    /**
     * Parses the Arabic text, the chosen translation and the transliteration into three lists and
     * zips them by index into the list adapter.
     */
    public void initializaSurahData() {
        xpp = getResources().getXml(R.xml.quran_uthmani);
        // The last argument is a fixed string handed to the parser with the Arabic resource.
        List<String> list = XMLParser.getTranslatedAyaList(this, xpp, suraPosition, "\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u0651\u064e\u0647\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0646\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650");

        // Values 1 to 12 select a translation resource, and any other value falls back to the
        // English translation.
        switch (chkTranslation_pos) {

            case 1:
                xpp = getResources().getXml(R.xml.bengali);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 2:
                xpp = getResources().getXml(R.xml.chinesetraditional);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 3:
                xpp = getResources().getXml(R.xml.english_translation);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;

            case 4:
                xpp = getResources().getXml(R.xml.hind);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 5:
                xpp = getResources().getXml(R.xml.indonesian__55);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 6:
                xpp = getResources().getXml(R.xml.malay_55);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 7:
                xpp = getResources().getXml(R.xml.pashto_55);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 8:
                xpp = getResources().getXml(R.xml.persian);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 9:
                xpp = getResources().getXml(R.xml.sindhi_55);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 10:
                xpp = getResources().getXml(R.xml.tamil);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 11:
                xpp = getResources().getXml(R.xml.thai);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;

            case 12:
                xpp = getResources().getXml(R.xml.urdu_55);
                str_trans = "\u0634\u064f\u0631\u0648\u0639 \u0627\u064e\u0644\u0644\u06c1 \u06a9\u06d2 \u067e\u0627\u06a9 \u0646\u0627\u0645 \u0633\u06d2 \u062c\u0648 \u0628\u0691\u0627 \u0645\u06c1\u0631 \u0628\u0627\u0646 \u0646\u06c1\u0627\u064a\u062a \u0631\u062d\u0645 \u0648\u0627\u0644\u0627 \u06c1\u06d2";
                break;
            default:
                xpp = getResources().getXml(R.xml.english_translation);
                str_trans = "In the name of Allah, the most Beneficent, the Marciful.";
                break;

        }

        // The same parser is reused with the translation resource and its fixed string.
        List<String> list_translation = XMLParser.getTranslatedAyaList(this, xpp, suraPosition, str_trans);


        xpp = getResources().getXml(R.xml.english_transliteration);
        List<String> list_transliteration = XMLParser.getTranslatedAyaList(this, xpp, suraPosition, "Bismi Allahi arrahmani arraheem");
        List<SurahModel> surahModelList = new ArrayList<>();


        // The Arabic list sets the row count, so the other two lists need at least as many entries
        // or get throws.
        for (int i = 0; i < list.size(); i++) {

            surahModelList.add(new SurahModel(list.get(i), list_translation.get(i), list_transliteration.get(i)));


        }

        // The models keep their own string references, so clearing the source lists leaves the
        // adapter data intact.
        list.clear();
        list_translation.clear();
        list_transliteration.clear();

        customAdapter = new CustomAyaListAdapter(this, surahModelList);
        ayahListView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();


    }

    /**
     * Prepares the recitation player and resets delayIndex so highlighting starts from the first
     * ayah.
     */
    public void initializeAudios() {

        // A player that is already there is stopped and released before it is replaced.
        if (mMediaplayer != null) {
            mMediaplayer.stop();
            mMediaplayer.release();
        }

        delayIndex = 0;
        // getIdentifier returns 0 when no raw resource has that name; the fallback player then has
        // no data source and no completion listener.
        int res = getResources().getIdentifier("reciter_1", "raw", getPackageName());
        if (res > 0) {
            mMediaplayer = MediaPlayer.create(this, res);
            mMediaplayer.setOnCompletionListener(this);
        } else
            mMediaplayer = new MediaPlayer();

    }

    /**
     * Setting chkSettngs makes the next onPause pause audio and the next onPostExecute only
     * refresh the list.
     */
    public void onSettingClick(View view) {

        chkSettngs = true;


        // When an interstitial is ready, settings open from onAdClosed instead of here.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {


            beginSecondActivity(SettingsActivity.class);
        }


    }

    public void onPlayClick(View view) {

        // play is 0 when paused or stopped and 1 while playing. Until the player is made, a tap
        // does nothing.
        if (mMediaplayer == null)
            return;
        if (play == 0) {
            play = 1;
            // Starts from a tapped row: for example, tapping row 3 seeks to timeAyahSurah[3],
            // shows row 3 and sets delayIndex to 4, so the loop waits for the next ayah.
            if (rowClick) {
                rowClick = false;
                mMediaplayer.seekTo(timeAyahSurah[delayIndex]);
                mMediaplayer.start();
                ayahListView.setSelection(delayIndex);
                delayIndex = delayIndex + 1;

            } else
                mMediaplayer.start();


            // Removing before posting keeps only one copy of the loop queued.
            handler.removeCallbacks(sendUpdatesToUI);
            handler.postDelayed(sendUpdatesToUI, 0);
            btnAudio.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {

            // Pausing stops the loop but keeps delayIndex, so resuming highlights from where it
            // left off.
            handler.removeCallbacks(sendUpdatesToUI);
            if (mMediaplayer.isPlaying())
                mMediaplayer.pause();
            play = 0;
            btnAudio.setImageResource(R.drawable.ic_play_arrow);
        }
        // Stop becomes usable once playback has been toggled at least once.
        btnStop.setEnabled(true);

    }

    public void onStopClick(View v) {

        reset();

    }

    /**
     * Returns to the start: pauses, seeks to 0, clears the highlight by setting ayahPos to -1 and
     * resets the index and play flag. Used both by the stop button and at the end of playback.
     */
    public void reset() {
        handler.removeCallbacks(sendUpdatesToUI);
        if (mMediaplayer.isPlaying())
            mMediaplayer.pause();
        mMediaplayer.seekTo(0);
        ((GlobalContrast) getApplication()).ayahPos = -1;
        customAdapter.notifyDataSetChanged();
        btnAudio.setImageResource(R.drawable.ic_play_arrow);
        btnStop.setEnabled(false);
        delayIndex = 0;
        play = 0;

    }

    /**
     * Reposts itself with zero delay, so it runs on every pass of the main looper until a
     * removeCallbacks call stops it.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {

            focusOnView();
            handler.postDelayed(this, 0);
        }
    };

    private void focusOnView() {

        // Advances at most one ayah per call: with times {0, 5000, 9000} and delayIndex 1, a
        // position of 5200 ms highlights row 1 and moves delayIndex to 2.
        if (mMediaplayer.getCurrentPosition() >= timeAyahSurah[delayIndex]) {
            ((GlobalContrast) getApplication()).ayahPos = delayIndex;
            customAdapter.notifyDataSetChanged();
            ayahListView.setSelection(((GlobalContrast) getApplication()).ayahPos);
            delayIndex = delayIndex + 1;

        }
    }

    /**
     * Does nothing until the player exists; otherwise the tap either moves playback at once or is
     * remembered for the next play tap.
     */
    public void chkSelection(int pos) {
        if (mMediaplayer != null) {
            // While playing, the tapped ayah is highlighted and the player seeks to its start
            // time, and the loop then waits for the following ayah.
            if (mMediaplayer.isPlaying()) {
                mMediaplayer.pause();
                delayIndex = pos;
                // Keeps the play flag at playing, matching the restarted player.
                play = 1;
                ((GlobalContrast) getApplication()).ayahPos = delayIndex;
                customAdapter.notifyDataSetChanged();
                ayahListView.setSelection(((GlobalContrast) getApplication()).ayahPos);
                delayIndex = delayIndex + 1;

                mMediaplayer.seekTo(timeAyahSurah[pos]);
                mMediaplayer.start();
                handler.removeCallbacks(sendUpdatesToUI);
                handler.postDelayed(sendUpdatesToUI, 0);
            } else {
                // While paused only the highlight and index change; onPlayClick does the seek
                // because rowClick is set.
                rowClick = true;
                delayIndex = pos;
                ((GlobalContrast) getApplication()).ayahPos = delayIndex;
                customAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * End of the recitation resets position and controls as if stop were pressed.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads an interstitial if none is ready.
        if (!mInterstitialAd.isLoaded()) {
            requestNewInterstitial();
        }
        // Runs on every resume, so settings changes take effect on return.
        startAsyncTask();

        // onPause removed the loop, so it is restarted if audio kept playing.
        if (mMediaplayer != null && mMediaplayer.isPlaying()) {
            handler.removeCallbacks(sendUpdatesToUI);
            handler.postDelayed(sendUpdatesToUI, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The highlight loop never runs while the activity is paused.
        handler.removeCallbacks(sendUpdatesToUI);

        // Audio is only paused when leaving for settings; otherwise it keeps playing in the
        // background.
        if (chkSettngs && mMediaplayer.isPlaying()) {
            mMediaplayer.pause();
            play = 0;
            btnAudio.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    /**
     * True only when an active network exists and reports itself both connected and available.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected() && info.isAvailable());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and stops call-state callbacks for this activity.
        if (mMediaplayer != null) {
            mMediaplayer.stop();
            mMediaplayer.release();
        }
        if (telephonyManeger != null)
            telephonyManeger.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Settings, and the media player once, are loaded off the main thread. Any exception is only
     * printed, so onPostExecute still runs on the main thread afterwards.
     */
    private class AsyncTaskHandler extends AsyncTask<String, Void, String> {


        /**
         * Loads settings on each run, but the player only on the first run.
         */
        @Override
        protected String doInBackground(String... params) {


            try {
                initializeSettings();
                // Later resumes keep the player, so audio left playing goes on.
                if (mMediaplayer == null)
                    initializeAudios();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The result string is not used by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Back from settings the list already exists, so a refresh applies the new fonts and
            // options; any other resume rebuilds the list.
            if (chkSettngs) {
                chkSettngs = false;
                customAdapter.notifyDataSetChanged();

            } else {
                initializaSurahData();
            }
        }

    }

    public void startAsyncTask() {

        (new AsyncTaskHandler()).execute("s");


    }

    /**
     * The listener only acts on close; load success and failure are ignored.
     */
    public void ini_intersitialad() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitialad_key));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

                // Preloads the next ad, then opens the settings that the ad was shown in front of.
                requestNewInterstitial();


                beginSecondActivity(SettingsActivity.class);


            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().
                build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Starts the given activity with a plain explicit intent.
     */
    private void beginSecondActivity(Class mclass) {

        Intent i = new Intent(this, mclass);
        startActivity(i);
    }


    /**
     * Pauses audio for a call and resumes it afterwards only if the call was what paused it.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // callCheck records that the call paused playback, so at idle only audio paused by the
            // call resumes.
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                // The loop is stopped even when nothing is playing.
                handler.removeCallbacks(sendUpdatesToUI);
                if (mMediaplayer != null && mMediaplayer.isPlaying()) {
                    callCheck = true;
                    mMediaplayer.pause();
                }

            } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                // Restarts the loop and the player, but leaves the play flag and button icon as
                // they were.
                if (callCheck && mMediaplayer != null) {
                    callCheck = false;
                    handler.removeCallbacks(sendUpdatesToUI);
                    handler.postDelayed(sendUpdatesToUI, 0);
                    mMediaplayer.start();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                // Off-hook is handled like ringing, so a call that goes straight to off-hook also
                // pauses audio.
                handler.removeCallbacks(sendUpdatesToUI);
                if (mMediaplayer != null && mMediaplayer.isPlaying()) {
                    callCheck = true;
                    mMediaplayer.pause();
                }

            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };


}
