/*
 * Picks the fare-cap banner text and color from the current time and this week's summary. It
 * tries, in order, the weekly cap, the weekday daily cap, the weekend daily cap and then weekday
 * peak timing, and keeps the first one that applies. Finally, a journey count of 8 or more appends
 * a half-price sentence to whichever message was chosen.
 */
package com.obrevex.opalsense.app.notice;

import com.obrevex.opalsense.app.model.WeeklySummary;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.joda.time.DateTimeConstants;
import org.joda.time.base.AbstractDateTime;

public class FareCapNotice extends Notice {

    @Override
    public void update(NoticeInput input) {
        super.update(input);

        active = false;
        AbstractDateTime now = input.now;
        // Joda weekdays run from Monday as 1 to Sunday as 7, so weekday - 1 below is the 0-based
        // WeeklySummary slot: Wednesday, 3, reads slot 2.
        int weekday = now.getDayOfWeek();
        WeeklySummary week = input.thisWeek;

        color = greenColor;

        BigDecimal weekCap = new BigDecimal("50");
        BigDecimal dayCap = new BigDecimal("16.10");
        BigDecimal sunCap = new BigDecimal("8.05");
        // A total of exactly 50 already counts as capped, because compareTo returns 0 and the test
        // is >= 0.
        if (week.getWeeklyTotal().compareTo(weekCap) >= 0) {
            message = "Your trips are free for the rest of this week";
            active = true;
        } else if (weekday != DateTimeConstants.SUNDAY && weekday != DateTimeConstants.SATURDAY && week.getDailyFare(weekday - 1).compareTo(dayCap) >= 0) {
            message = "Your trips are free for the rest of the day";
            active = true;
        } else if (weekday == DateTimeConstants.SUNDAY || weekday == DateTimeConstants.SATURDAY) {
            active = true;
            if (week.getDailyFare(weekday - 1).compareTo(sunCap) >= 0) {
                message = "Your trips are free for the rest of the day";
            } else {
                message = "Weekend maximum day fare is $" + new DecimalFormat("0.00").format(sunCap);
            }
        } else {
            active = true;
            // Weekday peak train periods: 6:00-10:00 and 15:00-19:00
            if (now.getHourOfDay() >= 6 && now.getHourOfDay() < 10) {
                // From 9:30 the banner counts down instead: at 9:42 it shows "18 mins until
                // off-peak train fare" in green.
                if (now.getHourOfDay() == 9 && now.getMinuteOfHour() >= 30) {
                    message = (60 - now.getMinuteOfHour()) + " mins until off-peak train fare";
                } else {
                    color = yellowColor;
                    message = "Train fare currently peak";
                }
            } else if (now.getSecondOfDay() >= DateTimeConstants.SECONDS_PER_HOUR * 15 && now.getSecondOfDay() < DateTimeConstants.SECONDS_PER_HOUR * 19) {
                if (now.getHourOfDay() == 18 && now.getMinuteOfHour() >= 30) {
                    message = (60 - now.getMinuteOfHour()) + " mins until off-peak train fare";
                } else {
                    color = yellowColor;
                    message = "Train fare currently peak";
                }
            } else {
                message = "Train fare currently off-peak";
            }
        }

        if (week.getJourneyCount() >= 8) {
            if (active) {
                // Joins the two sentences, giving for example "Train fare currently off-peak. Your
                // trips are half-price until Monday".
                message = message + ". ";
            }
            message = message + "Your trips are half-price until Monday";
            active = true;
        }
    }
}
