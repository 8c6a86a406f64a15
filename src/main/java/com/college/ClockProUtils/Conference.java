/*
 * Maps between a conference's picker index (its ordinal), its full name and the feed's football
 * and basketball ids, in one fixed order that the arrows and pickers rely on. The id lookups scan
 * every constant and compare with equals. Lookup by full name reports a miss as -1. The index
 * lookups do no range check and throw for an index outside 0 to totalConferences() - 1.
 */
package com.college.ClockProUtils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The conferences of the feed, in the order the conference arrows and pickers show them. Each
 * carries the feed's id for football and for basketball. An id that is not known gives the first
 * conference (Top 25), as every caller uses the result at once.
 */
public enum Conference {
    /**
     * Reordering these constants changes every index that findIndexByFullName and getArrayAdapter
     * give out and that findIndex reads back. It also changes the fallback of both id lookups,
     * which is whichever constant comes first.
     */
    TOP_25("Top 25", "Top 25", "9999", "9999"),
    ACC("ACC", "Atlantic Coast Conference", "1", "101"),
    BIG_12("Big 12", "Big 12 Conference", "2", "102"),
    BIG_EAST("Big East", "Big East Conference", "3", "103"),
    BIG_TEN("Big Ten", "Big Ten Conference", "4", "104"),
    C_USA("C-USA", "Conference USA", "5", "105"),
    INDEPENDENTS("Independents", "Independents", "6", "106"),
    MAC("MAC", "Mid-American Conference", "7", "107"),
    MWC("MWC", "Mountain West Conference", "8", "108"),
    PAC_12("Pac-12", "Pac-12 Conference", "9", "109"),
    PATRIOT("Patriot", "Patriot League", "10", "110"),
    SEC("SEC", "Southeastern Conference", "11", "111"),
    SUN_BELT("Sun Belt", "Sun Belt Conference", "12", "112"),
    WAC("WAC", "Western Athletic Conference", "13", "113");

    private final String mShortName;
    private final String mFullName;
    private final String mFootballId;
    private final String mBasketballId;

    private Conference(String shortName, String fullName, String footballId, String basketballId) {
        mShortName = shortName;
        mFullName = fullName;
        mFootballId = footballId;
        mBasketballId = basketballId;
    }

    public String shortName() {
        return mShortName;
    }

    public String fullName() {
        return mFullName;
    }

    public String footballId() {
        return mFootballId;
    }

    public String basketballId() {
        return mBasketballId;
    }

    /**
     * The stored id's equals is called with the argument, so a null id matches nothing and falls
     * through to the first constant instead of throwing. For example, "4" gives BIG_TEN, while
     * "104" gives TOP_25 because it is a basketball id.
     */
    public static Conference findByFootballId(String id) {
        for (Conference conference : values()) {
            if (conference.mFootballId.equals(id))
                return conference;
        }
        return values()[0];
    }

    /**
     * The same scan over the basketball ids: "104" gives BIG_TEN, while "4" gives TOP_25.
     */
    public static Conference findByBasketballId(String id) {
        for (Conference conference : values()) {
            if (conference.mBasketballId.equals(id))
                return conference;
        }
        return values()[0];
    }

    /**
     * An index below 0, or equal to or above totalConferences(), throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Conference findIndex(int index) {
        return values()[index];
    }

    public static int totalConferences() {
        return values().length;
    }

    /**
     * @return the index of the conference with this full name, or -1 when there is none
     */
    public static int findIndexByFullName(String fullName) {
        // The match is exact and case-sensitive, so the short name "ACC" is not found and gives
        // -1.
        for (Conference conference : values()) {
            if (conference.mFullName.equals(fullName))
                return conference.ordinal();
        }
        return -1;
    }

    /**
     * Throws for an index out of range, as findIndex does; findFootballIdByIndex(4) gives "4", the
     * id of BIG_TEN.
     */
    public static String findFootballIdByIndex(int index) {
        return findIndex(index).mFootballId;
    }

    public static String findBasketballIdByIndex(int index) {
        return findIndex(index).mBasketballId;
    }

    /**
     * @return an adapter of the full names in index order, for the conference pickers
     */
    public static ArrayAdapter<String> getArrayAdapter(Context context) {
        final String[] names = new String[values().length];
        for (Conference conference : values()) {
            // Filling by ordinal keeps position i of the adapter equal to findIndex(i), so a
            // picked position can go straight to findIndex or the ByIndex methods.
            names[conference.ordinal()] = conference.mFullName;
        }
        return new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, names);
    }
}
