package com.garvoto.SurahAlMulk_translation.DataModel;

/** One row of the list: an ayah in Arabic, its translation and its transliteration. */
public class SurahModel {

    public final String arabic, translation, transliteration;

    public SurahModel(String arabic, String translation, String transliteration) {
        this.arabic = arabic;
        this.translation = translation;
        this.transliteration = transliteration;
    }
}
