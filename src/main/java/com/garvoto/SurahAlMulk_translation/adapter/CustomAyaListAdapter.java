/*
 * Binds each SurahModel to a row_ayah view. At every call it reads the Arabic face, the two text
 * sizes, the transliteration switch and the highlighted position from the GlobalContrast
 * application object, so any change made there shows the next time the list redraws its rows.
 */
package com.garvoto.SurahAlMulk_translation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvoto.SurahAlMulk_translation.DataModel.SurahModel;
import com.garvoto.SurahAlMulk_translation.GlobalContrast;
import com.garvoto.SurahAlMulk_translation.R;

import java.util.List;

/** A row per ayah, drawn with the sizes and settings held in GlobalContrast. */
public class CustomAyaListAdapter extends ArrayAdapter<SurahModel> {

    private final GlobalContrast global;

    public CustomAyaListAdapter(Context context, List<SurahModel> ayahs) {
        super(context, R.layout.row_ayah, ayahs);
        // The cast requires the app's Application class to be GlobalContrast.
        global = (GlobalContrast) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Rows are recycled, so every text, size, visibility and background below is set on each
        // call; leaving one out would let a reused row keep another ayah's state.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_ayah, parent, false);
        SurahModel ayah = getItem(position);
        TextView arabic = row.findViewById(R.id.txt_arabic);
        TextView translation = row.findViewById(R.id.txt_translation);
        TextView transliteration = row.findViewById(R.id.txt_transliteration);
        arabic.setText(ayah.arabic);
        arabic.setTypeface(global.faceArabic);
        // Sizes are applied as sp, the unit of GlobalContrast's size tables.
        arabic.setTextSize(TypedValue.COMPLEX_UNIT_SP, global.font_size_arabic);
        translation.setText(ayah.translation);
        translation.setTextSize(TypedValue.COMPLEX_UNIT_SP, global.font_size_eng);
        transliteration.setText(ayah.transliteration);
        transliteration.setTextSize(TypedValue.COMPLEX_UNIT_SP, global.font_size_eng);
        // GONE rather than INVISIBLE, so a hidden transliteration takes no space in the row.
        transliteration.setVisibility(global.showTransliteration ? View.VISIBLE : View.GONE);
        // The recited or marked row gets a pale yellow behind the dark text.
        row.setBackgroundColor(position == global.ayahPos ? 0xFFFFF59D : Color.TRANSPARENT);
        return row;
    }
}
