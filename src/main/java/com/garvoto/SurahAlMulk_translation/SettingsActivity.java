/*
 * Loads the three stored settings into a spinner, a check box and a seek bar when created, and
 * writes the controls' current values back on each pause, so the choices are saved however the
 * screen is left.
 */
package com.garvoto.SurahAlMulk_translation;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.garvoto.SurahAlMulk_translation.sharedPreference.SettingsSharedPref;

/** Picks the translation, transliteration on or off, and the text-size step. */
public class SettingsActivity extends AppCompatActivity {

    SettingsSharedPref settngPref;
    Spinner translation;
    CheckBox transliteration;
    SeekBar fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settngPref = new SettingsSharedPref(this);
        translation = findViewById(R.id.spinner_translation);
        transliteration = findViewById(R.id.chk_transliteration);
        fontSize = findViewById(R.id.seek_font);

        // Stored translations run 1-12, the spinner's rows 0-11.
        translation.setSelection(settngPref.getTranslationSettings().get("translation") - 1);
        transliteration.setChecked(settngPref.getTransSettings().get("transliteration"));
        // A stored -1 means no step was ever chosen, so the bar starts on step 2, the default
        // column of GlobalContrast's size tables.
        int index = settngPref.getFontSettings().get("fontIndex");
        fontSize.setProgress(index == -1 ? 2 : index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adding one turns the spinner row back into the stored 1-12 numbering: row 11, for
        // example, is saved as 12.
        settngPref.setTranslationSettings(translation.getSelectedItemPosition() + 1);
        settngPref.setTransSettings(transliteration.isChecked());
        settngPref.setFontSettings(fontSize.getProgress());
    }
}
