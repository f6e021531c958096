/*
 * Warns about trips that were charged as no-tap. It keeps default-fare, refund or pending
 * transactions that have a negative amount, are timed after last week's start and are at least
 * five hours old. It then builds either one detailed message or one summary message.
 */
package com.obrevex.opalsense.app.notice;

import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class NoTapNotice extends Notice {
    @Override
    public void update(NoticeInput input) {
        super.update(input);

        active = false;
        DateTime now = input.now;
        Journey journey = input.journey;

        color = yellowColor;

        List<Transaction> noTaps = new ArrayList<>();
        for (Transaction t : input.transactions){
            boolean relevant = t.isDefaultFare() || t.isRefund() || t.isPending();
            // Because of the five-hour wait, a charge at 10:00 is counted only once now passes
            // 15:00.
            if (relevant && t.getBalanceCents() < 0 && t.getTime().isAfter(input.lastWeek.getWeekStart()) && t.getTime().plusHours(5).isBefore(now)) {
                noTaps.add(t);
            }
        }
        // With no matches, active stays false and message keeps whatever it held before.
        if (noTaps.size() == 1) {
            Transaction t = noTaps.get(0);
            message = "Your " + t.getKind() + " trip at " + t.getTime().toString("d/M/y h:mm a") + " recorded as a 'no tap'. Contact Opal to fix this.";
            active = true;
        } else if (noTaps.size() > 0) {
            message = "You have " + noTaps.size() + " trips that got charged as no tap since last week! Contact Opal to correct this.";
            active = true;
        }
    }
}
