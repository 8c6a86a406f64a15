/*
 * A plain holder with public fields, filled from one game element's attributes. Team scores stay
 * as the text that was read. isFinal is the only field that is not text, and it is false unless
 * the status reads "Final".
 */
package com.college.Objects;

/**
 * One scheduled game as read from a league or team schedule. Every text field starts as an empty
 * string, and the parser only fills those whose nodes or attributes it finds. gameDateTime reads
 * yyyy-MM-dd HH:mm, as in CollegeGame.
 */
public class CollegeSchedule {

    public String gameId = "";
    public String gameDateTime = "";
    public boolean isFinal = false;
    public String previewId = "";
    public String recapId = "";

    public String homeTeamName = "";
    public String homeTeamScore = "";
    public String visitingTeamName = "";
    public String visitingTeamScore = "";
}
