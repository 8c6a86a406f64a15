/*
 * Holds one parsed day entry, filled by ScoreCheckerHandler with "" for any missing attribute.
 */
package com.college.ClockPro;

/**
 * One day of the score-check file: its date (MM/dd/yyyy) and up to two hour ranges ("HH:mm-HH:mm" or "").
 */
public class ScoreCheckerDataSet {
    public String strDate = "";
    public String strTime1 = "";
    public String strTime2 = "";
}
