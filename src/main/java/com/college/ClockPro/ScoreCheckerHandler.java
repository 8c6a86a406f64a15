/*
 * SAX handler for the score-check file: the caller sets sportId, runs the parse, then reads
 * getParsedApplicatonData. startElement opens a matching sport section and records each day inside
 * it. endElement closes the section, so days of other sports are skipped.
 */
package com.college.ClockPro;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the score-check file
 * (&lt;schedules&gt;&lt;sport id=""&gt;&lt;day date="" time1="" time2=""/&gt;...&lt;/sport&gt;&lt;/schedules&gt;),
 * keeping the days of the sport whose id is sportId.
 */
public class ScoreCheckerHandler extends DefaultHandler {
    /**
     * Must be set before parsing; the default "" matches only a sport whose id attribute is empty.
     */
    public String sportId = "";
    private boolean mInSport = false;
    private ArrayList<ScoreCheckerDataSet> mDays = new ArrayList<ScoreCheckerDataSet>();

    public ArrayList<ScoreCheckerDataSet> getParsedApplicatonData() {
        return mDays;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Depending on namespace processing, SAX may fill only qName or only localName, so
        // whichever is set is used.
        String name = qName.length() > 0 ? qName : localName;
        if (name.equals("sport")) {
            // A missing id gives null, which never equals sportId; with sportId "2", the days
            // under id="1" are passed over.
            mInSport = sportId.equals(atts.getValue("id"));
        } else if (name.equals("day") && mInSport) {
            ScoreCheckerDataSet day = new ScoreCheckerDataSet();
            day.strDate = value(atts, "date");
            day.strTime1 = value(atts, "time1");
            day.strTime2 = value(atts, "time2");
            mDays.add(day);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = qName.length() > 0 ? qName : localName;
        if (name.equals("sport")) {
            // Cleared at the section's end, so days in a later sport that doesn't match are not
            // kept.
            mInSport = false;
        }
    }

    private static String value(Attributes atts, String name) {
        String value = atts.getValue(name);
        return value == null ? "" : value;
    }
}
