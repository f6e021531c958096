package com.obrevex.opalsense.app.notice;

import com.obrevex.opalsense.app.model.Journey;

import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * Reads only the current time and the journey. The journey's amount must be set whenever its end
 * time is set.
 */
public class RechargeNotice extends Notice {
    @Override
    public void update(NoticeInput input) {
        super.update(input);

        active = false;
        DateTime now = input.now;
        Journey journey = input.journey;

        // With no end time there is nothing to judge, and the notice stays inactive.
        if (journey.getEndTime() == null) {
            return;
        }
        // The check is strict, so an amount of exactly 10 does not trigger the notice.
        if (journey.getAmount().compareTo(new BigDecimal(10)) < 0 && journey.getEndTime().isAfter(now.minusWeeks(1))) {
            message = "You should recharge your Opal card";
            this.color = yellowColor;
            active = true;
        }
    }
}
