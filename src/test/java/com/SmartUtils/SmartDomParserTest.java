/*
 * Checks, through CollegeGameParser.getFinalGames, that a game element with missing child nodes,
 * or with child nodes that lack attributes, leaves every field of CollegeGame an empty string, and
 * that a game repeating an earlier id is dropped. AppTestSupport.setUp returns a feed on which
 * addImage registers the bytes served for a URL. stop in the finally releases the feed even when
 * an assertion fails.
 */
package com.SmartUtils;

import static org.junit.Assert.assertEquals;

import com.college.AppTestSupport;
import com.college.Objects.CollegeGame;
import com.college.Parsing.CollegeGameParser;

import feedstub.FeedStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SmartDomParser's rules through CollegeGameParser: missing nodes and attributes give "", never null. */
@RunWith(RobolectricTestRunner.class)
public class SmartDomParserTest {

    @Test
    public void missingNodesAndAttributesGiveEmptyStringsAndRepeatedIdIsKeptOnce() throws Exception {
        FeedStandIn feed = AppTestSupport.setUp();
        try {
            // Served as it stands at the games URL: no id, team, score or datetime node in the first
            // game, nodes without attributes in the second, the second's id again in the third.
            feed.addImage("http://scoresapp.example/api/csf.scores.live", ("<games><game/>"
                    + "<game id=\"7\"><status>Final</status><homeTeam/><visitingTeam/>"
                    + "<score><homeTeamScore/><visitorTeamScore/></score><last-play/></game>"
                    + "<game id=\"7\"><status>Pre-Game</status><datetime>2011-09-11T13:00</datetime></game>"
                    + "</games>").getBytes("UTF-8"));
            // Three games are served but two are expected back. The third repeats id 7 and is left
            // out, while the second is kept: its Final status in the last assertion shows which
            // one stayed.
            ArrayList<CollegeGame> games = new CollegeGameParser().getFinalGames(1, "6");
            assertEquals(2, games.size());
            assertEquals("{}", filled(games.get(0)).toString());
            assertEquals("{gameId=7, status=Final}", filled(games.get(1)).toString());
        } finally {
            feed.stop();
        }
    }

    /** The game's fields that are not "", by name. */
    private static TreeMap<String, Object> filled(CollegeGame game) throws Exception {
        TreeMap<String, Object> filled = new TreeMap<String, Object>();
        // filled checks every public field, so "{}" holds only if each field equals "". A null
        // field, or a field that is not a String, would show up in the map.
        for (Field f : CollegeGame.class.getFields()) {
            if (!"".equals(f.get(game))) filled.put(f.getName(), f.get(game));
        }
        return filled;
    }
}
