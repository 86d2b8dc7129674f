package com.garvoto.SurahAlMulk_translation;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's shared state: the highlighted row, the text sizes and settings in force, and the
 * recitation's timing.
 */
public class GlobalContrast extends Application {

    /** Row being recited or marked, -1 for none. */
    public int ayahPos = -1;
    public Typeface faceArabic;
    public int font_size_eng, font_size_arabic, ayahPadding, translationPos;
    public boolean showTransliteration;

    // One entry per text-size step of the settings screen (index 2 is the default), in sp.
    public int[] fontSize_A_small = {18, 20, 22, 24, 26}, fontSize_E_small = {12, 14, 16, 18, 20};
    public int[] fontSize_A_med = {22, 24, 26, 28, 30}, fontSize_E_med = {14, 16, 18, 20, 22};
    public int[] fontSize_A_large = {26, 28, 30, 34, 38}, fontSize_E_large = {16, 18, 20, 22, 24};

    /**
     * Start of each row (opening, ayahs 1-30) in raw/reciter_1, in ms, then one entry past the
     * audio's end (8000 ms) that playback never reaches.
     */
    public int[] time_Reciter_1 = {0, 250, 500, 750, 1000, 1250, 1500, 1750, 2000, 2250, 2500,
            2750, 3000, 3250, 3500, 3750, 4000, 4250, 4500, 4750, 5000, 5250, 5500, 5750, 6000,
            6250, 6500, 6750, 7000, 7250, 7500, 8250};

    /** No font file ships with the app, so Arabic is shown in the system's serif face. */
    public void setTypeFace(Context context) {
        faceArabic = Typeface.SERIF;
    }
}
