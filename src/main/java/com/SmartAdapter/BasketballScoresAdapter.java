/*
 * Fills one basketball score row from a CollegeGame. SmartListAdapter inflates or reuses the row
 * and calls bindView, which writes each TextView by id through setText. Team labels come from
 * rankedName and the phase text from CollegeDataManager.
 */
package com.SmartAdapter;

import android.content.Context;
import android.view.View;

import com.college.ClockPro.R;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeGame;

import java.util.ArrayList;

/**
 * Basketball scores rows: each team's name with its rank, points by half (the feed's first two
 * segments), overtime and total, and the game's phase. The visiting team is the first line.
 */
public class BasketballScoresAdapter extends SmartListAdapter<CollegeGame> {

    public BasketballScoresAdapter(Context context, int rowLayout, ArrayList<CollegeGame> games) {
        super(context, rowLayout, games);
    }

    /**
     * Every view is written on each call, because a reused row still holds the texts of the game
     * it showed last.
     */
    @Override
    protected void bindView(View row, CollegeGame game) {
        setText(row, R.id.team1, rankedName(game.visitingTeamRank, game.visitingTeamName));
        setText(row, R.id.team1H1, game.visitorPointQ1);
        setText(row, R.id.team1H2, game.visitorPointQ2);
        setText(row, R.id.team1OT, game.visitorPointOt);
        setText(row, R.id.team1score, game.visitorPointTotal);

        setText(row, R.id.team2, rankedName(game.homeTeamRank, game.homeTeamName));
        setText(row, R.id.team2H1, game.homePointQ1);
        setText(row, R.id.team2H2, game.homePointQ2);
        setText(row, R.id.team2OT, game.homePointOt);
        setText(row, R.id.team2score, game.homePointTotal);

        // The helper names halves only when scoreQuarter is empty; a game with a quarter value
        // gets quarter names in this row too.
        setText(row, R.id.phase, CollegeDataManager.getGamePhaseTextShort(game));
    }
}
