/*
 * Fills one schedule row from a CollegeSchedule. bindView parses gameDateTime through
 * CollegeDataManager.getScheduleDate into a day name and a clock time, then writes the teams and
 * scores. Scores and the recap or preview mark are shown only where they apply. Each view's text
 * and visibility are set on every call, since the list hands back reused rows.
 */
package com.SmartAdapter;

import android.content.Context;
import android.view.View;

import com.SmartUtils.LogUtils;
import com.college.ClockPro.R;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Schedule rows: the game's date, both teams (visiting first), the scores of a final game or the
 * start time of a coming one, and a mark when a recap (final) or preview (coming) can be opened.
 */
public class CollegeScheduleAdapter extends SmartListAdapter<CollegeSchedule> {

    private static final String CLASS_TAG = "CollegeScheduleAdapter";

    public CollegeScheduleAdapter(Context context, int rowLayout, ArrayList<CollegeSchedule> schedules) {
        super(context, rowLayout, schedules);
    }

    /**
     * Text and visibility are both set for every view each time, so nothing from a reused row's
     * previous schedule survives.
     */
    @Override
    protected void bindView(View row, CollegeSchedule schedule) {
        // Both start as the raw feed text, so when parsing fails the row shows gameDateTime
        // unchanged in both the date and the time places.
        String date = schedule.gameDateTime;
        String time = schedule.gameDateTime;
        try {
            final Date gameDate = CollegeDataManager.getScheduleDate(schedule);
            // The formats use the device locale and time zone; a game at 19:30 shows as "7:30 PM"
            // in an English locale.
            date = new SimpleDateFormat("EEEE, MMMM d").format(gameDate);
            time = new SimpleDateFormat("h:mm a").format(gameDate);
        } catch (ParseException e) {
            LogUtils.debug(CLASS_TAG, "Error parsing the schedule date " + schedule.gameDateTime);
        }

        setText(row, R.id.college_schedule_date, date);
        setText(row, R.id.college_schedule_team1_name, schedule.visitingTeamName);
        setText(row, R.id.college_schedule_team2_name, schedule.homeTeamName);
        setText(row, R.id.college_schedule_team1_score, schedule.visitingTeamScore);
        setText(row, R.id.college_schedule_team2_score, schedule.homeTeamScore);
        setText(row, R.id.college_schedule_gameTime, schedule.isFinal ? "Final" : time);

        // GONE rather than INVISIBLE, so a coming game's row takes no space for the empty scores.
        final int scoreVisibility = schedule.isFinal ? View.VISIBLE : View.GONE;
        row.findViewById(R.id.college_schedule_team1_score).setVisibility(scoreVisibility);
        row.findViewById(R.id.college_schedule_team2_score).setVisibility(scoreVisibility);

        final String mark;
        // A final game can show only Recap and a coming one only Preview; an empty id gives no
        // mark.
        if (schedule.isFinal && schedule.recapId.length() > 0) {
            mark = "Recap";
        } else if (!schedule.isFinal && schedule.previewId.length() > 0) {
            mark = "Preview";
        } else {
            mark = "";
        }
        setText(row, R.id.college_schedule_recap, mark);
        // Visibility is set in both cases, so a reused row that showed a mark loses it.
        row.findViewById(R.id.college_schedule_recap).setVisibility(mark.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
