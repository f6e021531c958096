package com.obrevex.opalsense.app.notice;

import com.obrevex.opalsense.app.model.Journey;

import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * Reads only the current time and the journey. The journey's balance must be set whenever its
 * last trip time is set.
 */
public class RechargeNotice extends Notice {
    @Override
    public void update(NoticeInput input) {
        super.update(input);

        active = false;
        DateTime now = input.now;
        Journey journey = input.journey;

        // With no last trip time there is nothing to judge, and the notice stays inactive.
        if (journey.getLastTripTime() == null) {
            return;
        }
        // The check is strict, so an amount of exactly 10 does not trigger the notice.
        if (journey.getBalance().compareTo(new BigDecimal(10)) < 0 && journey.getLastTripTime().isAfter(now.minusWeeks(1))) {
            message = "You should recharge your Opal card";
            this.color = yellowColor;
            active = true;
        }
    }
}
