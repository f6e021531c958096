/*
 * Mutable bundle of inputs passed to Notice.update. Callers fill its public fields first, and each
 * notice reads only the fields it needs.
 */
package com.obrevex.opalsense.app.notice;

import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.Transaction;
import com.obrevex.opalsense.app.model.WeeklySummary;

import java.util.List;

import org.joda.time.DateTime;

public class NoticeInput {
    public DateTime now;
    public List<Transaction> transactions;
    public Journey journey;

    public WeeklySummary lastWeek;
    public WeeklySummary thisWeek;

}
