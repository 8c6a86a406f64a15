/*
 * Fills one football score row from a CollegeGame. SmartListAdapter inflates or reuses the row and
 * calls bindView. bindView writes four quarters, overtime and the total for each side by view id,
 * builds team labels with rankedName and takes the phase from CollegeDataManager.
 */
package com.SmartAdapter;

import android.content.Context;
import android.view.View;

import com.college.ClockPro.R;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeGame;

import java.util.ArrayList;

/**
 * Football scores rows: each team's name with its rank, points by quarter, overtime and total,
 * and the game's phase. The visiting team is the first line, the home team the second.
 */
public class FootballScoresAdapter extends SmartListAdapter<CollegeGame> {

    public FootballScoresAdapter(Context context, int rowLayout, ArrayList<CollegeGame> games) {
        super(context, rowLayout, games);
    }

    /**
     * All texts are rewritten on each call, since a reused row keeps the previous game's values.
     */
    @Override
    protected void bindView(View row, CollegeGame game) {
        setText(row, R.id.team1, rankedName(game.visitingTeamRank, game.visitingTeamName));
        setText(row, R.id.team1Q1, game.visitorPointQ1);
        setText(row, R.id.team1Q2, game.visitorPointQ2);
        setText(row, R.id.team1Q3, game.visitorPointQ3);
        setText(row, R.id.team1Q4, game.visitorPointQ4);
        setText(row, R.id.team1OT, game.visitorPointOt);
        setText(row, R.id.team1score, game.visitorPointTotal);

        setText(row, R.id.team2, rankedName(game.homeTeamRank, game.homeTeamName));
        setText(row, R.id.team2Q1, game.homePointQ1);
        setText(row, R.id.team2Q2, game.homePointQ2);
        setText(row, R.id.team2Q3, game.homePointQ3);
        setText(row, R.id.team2Q4, game.homePointQ4);
        setText(row, R.id.team2OT, game.homePointOt);
        setText(row, R.id.team2score, game.homePointTotal);

        // For a game in progress this shows the quarter and clock, or "OT" once scoreQuarter
        // passes 4.
        setText(row, R.id.phase, CollegeDataManager.getGamePhaseTextShort(game));
    }
}
