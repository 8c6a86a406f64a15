/*
 * Plain data holder for one game as read from a scores feed: team details, live score state,
 * per-period points and the last play, all kept as strings. Every field starts as an empty string,
 * so a section the parser does not find keeps empty values rather than null. Two instances count
 * as the same game when their gameId values match.
 */
package com.college.Objects;

public class CollegeGame {

    public String gameId = "";

    public String status = "";

    public String gameDateTime = "";

    public String scoreTime = "";
    public String scoreQuarter = "";
    public String scoreYardsFromGoal = "";
    public String scoreDown = "";
    public String scoreDistance = "";
    public String scoreSegmentNumber = "";
    public String scorePossesionTeamId = "";
    public String scoreActiveState = "";

    public String homeTeamId = "";
    public String homeTeamNick  = "";
    public String homeTeamName  = "";
    public String homeTeamCollegeId = "";
    public String homeTeamAbbr = "";
    public String homeTeamRank = "";
    public String homePointTotal = "";
    public String homePointQ1 = "";
    public String homePointQ2 = "";
    public String homePointQ3 = "";
    public String homePointQ4 = "";
    public String homePointOt = "";

    public String visitingTeamId = "";
    public String visitingTeamNick = "";
    public String visitingTeamName = "";
    public String visitingTeamCollegeId = "";
    public String visitingTeamAbbr = "";
    public String visitingTeamRank = "";
    public String visitorPointTotal = "";
    public String visitorPointQ1 = "";
    public String visitorPointQ2 = "";
    public String visitorPointQ3 = "";
    public String visitorPointQ4 = "";
    public String visitorPointOt = "";

    public String lastPlay = "";

    /**
     * Only gameId is compared, so two snapshots of the same game with different scores are equal;
     * a null gameId would throw here.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CollegeGame other = (CollegeGame) obj;
        if (!gameId.equals(other.gameId))
            return false;
        return true;
    }

    /**
     * Built from gameId alone so that it agrees with equals.
     */
    @Override
    public int hashCode() {
        return gameId.hashCode();
    }
}
