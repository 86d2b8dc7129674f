package com.garvoto.SurahAlMulk_translation.adapter;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads the ayahs of one sura from a res/xml file of the form quran/sura[@index]/aya[@text]. */
public class XMLParser {

    /** The opening text, then the text of each aya of the sura at suraPosition, in order. */
    public static List<String> getTranslatedAyaList(Context context, XmlPullParser xpp, int suraPosition, String opening) {
        List<String> ayas = new ArrayList<>();
        ayas.add(opening);
        boolean inSura = false;
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if (xpp.getName().equals("sura"))
                    inSura = String.valueOf(suraPosition).equals(xpp.getAttributeValue(null, "index"));
                else if (inSura && xpp.getName().equals("aya"))
                    ayas.add(xpp.getAttributeValue(null, "text"));
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return ayas;
    }
}
