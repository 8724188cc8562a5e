package com.garleza.calendar.v2.model;

/**
 * What the repetition screen picks: freq 0..3 = daily, weekly, monthly, yearly;
 * weeklyByDayOfWeek is indexed by Time week day (0 = Sunday); end 0 = repeats forever.
 */
public class RecurrenceModel {
    public int recurrenceState;
    public int freq;
    public boolean[] weeklyByDayOfWeek = new boolean[7];
    public int end;
}
