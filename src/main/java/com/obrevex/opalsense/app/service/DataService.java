/*
 * Keeps Opal card data and their trip histories in the local greenDAO database in step with the
 * web client, and answers queries over the stored trips. refreshData logs in, fetches every card,
 * upserts it, then fetches trips, either all of them or only those since the highest stored
 * transaction number. It merges them by transaction number and deletes stored trips that were no
 * longer returned. Progress, card changes and the final outcome are posted as Otto events through
 * the Handler. At the end, any home-screen widgets are asked to redraw. Read methods turn DB rows
 * back into Transaction objects. Weekly summaries are computed from them and cached until the next
 * refresh clears the caches.
 */
package com.obrevex.opalsense.app.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obrevex.opalsense.app.dao.Card;
import com.obrevex.opalsense.app.dao.CardDao;
import com.obrevex.opalsense.app.dao.DaoSession;
import com.obrevex.opalsense.app.dao.Trip;
import com.obrevex.opalsense.app.dao.TripDao;
import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.JourneyGroup;
import com.obrevex.opalsense.app.model.ServiceError;
import com.obrevex.opalsense.app.model.Transaction;
import com.obrevex.opalsense.app.model.WeeklySummary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DataService {

    private final static Logger LOG = LoggerFactory.getLogger("DataService");
    /**
     * Events are posted through this handler, so subscribers receive them on its thread and not on
     * the background refresh thread.
     */
    protected Handler handler;
    private com.squareup.otto.Bus eventBus;
    private DaoSession daoSession;
    private OpalWebClient api;
    private UserPreferences credentials;
    protected Context context;
    /**
     * True while refreshData runs. cancel() clears it to stop the card loop, and statusEvent
     * reports it to new subscribers.
     */
    private volatile boolean refreshing;
    /**
     * Cards handed to newly registered subscribers by produceOpalCardUpdatedEvent. It is filled
     * lazily from the DB and emptied by clearCaches.
     */
    private List<Journey> cards;
    /**
     * Key is cardId + "+" + the week's start time as a string, for example "3+" followed by that
     * start time. Entries live until clearCaches.
     */
    private ConcurrentHashMap<String, WeeklySummary> summaryCache = new ConcurrentHashMap<>();

    public interface ResultCallback {
        void onResult(String result);
    }

    public DataService(OpalWebClient api, DaoSession daoSession, com.squareup.otto.Bus eventBus, Handler handler, UserPreferences credentials, Context context, EngagementTracker tracker) {
        this.eventBus = eventBus;
        this.daoSession = daoSession;
        this.api = api;
        this.handler = handler;
        this.credentials = credentials;
        this.context = context;
        this.cards = Collections.synchronizedList(new ArrayList<Journey>());
        eventBus.register(this);
    }

    /**
     * Status code 2 marks refresh in progress, used for both progress and start. Code 1 is the
     * final message or error; statusEvent uses the same two codes.
     */
    private void postProgress(int progress) {
        eventBus.post(new ServiceError(2, null, progress));
    }

    private void postErrorMessage(String message) {
        eventBus.post(new ServiceError(1, message));
    }

    private void postErrorEvent(OpalWebClient.OpalParseException exc) {
        eventBus.post(new ServiceError(1, exc));
    }

    private void postRefreshStarted() {
        eventBus.post(new ServiceError(2));
    }

    /**
     * Posted right after the card row is saved, before its trips are fetched. postCardUpdated
     * follows once trips are stored.
     */
    private void postCardChanged(Journey card) {
        eventBus.post(new JourneyGroup(new Journey[]{card}, false, true));
    }

    private void postCardUpdated(Journey card) {
        eventBus.post(new JourneyGroup(new Journey[]{card}, false, false));
    }

    private void scheduleProgress(final int progress) {
        handler.post(() -> postProgress(progress));
    }

    /**
     * This early check is not synchronized; refreshData repeats it under a lock, so a racing
     * second start is still refused there.
     */
    public void refreshInBackground(final boolean full, final ResultCallback callback) {
        if (refreshing) {
            // Already running, call with error
            if (callback != null) {
                callback.onResult("Already updating!");
            }
            return;
        }

        Thread bgThread = new Thread(() -> refreshWithCallback(full, callback));
        bgThread.start();
    }

    /**
     * The callback runs on the background thread and not through the handler, unlike the one in
     * login.
     */
    private void refreshWithCallback(boolean full, ResultCallback callback) {
        String result = refreshData(full);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void loginInBackground(final Credentials credentials, final ResultCallback callback) {
        Thread loginThread = new Thread(() -> login(credentials, callback));
        loginThread.start();
    }

    /**
     * A null result means the login succeeded. Otherwise the web client's login error or the
     * exception text is passed on, always on the handler thread.
     */
    private void login(Credentials credentials, ResultCallback callback) {
        String result = null;

        try {
            if (!api.login(credentials))
                result = api.getLoginError();

        } catch (Exception e) {
            LOG.error("refreshData error", e);

            String message = e.getMessage();
            result = "Error occurred while logging in: " + (message == null ? e.toString() : message);
        }

        if (callback != null) {
            final String finalResult = result;
            handler.post(() -> callback.onResult(finalResult));
        }
    }

    private String refreshData(boolean full) {
        // Check-and-set under a lock so only one refresh runs at a time; a second caller gets
        // "Already updating!" without posting any events.
        synchronized (this) {
            if (refreshing)
                return "Already updating!";

            refreshing = true;
        }
        handler.post(() -> postRefreshStarted());

        String result = null;
        OpalWebClient.OpalParseException exc = null;

        try {
            Credentials creds = credentials.getCredentials();

            // A failed login clears the stored credentials, so the next refresh needs a fresh
            // login.
            if (api.login(creds)) {
                // Cleared before any card is saved, so producers and summaries reload from the DB
                // after this refresh.
                clearCaches();

                int transactions;
                for (Journey card : api.fetchCards()) {

                    // cancel() sets refreshing false. The loop then stops before the next card,
                    // but the card already in progress finishes.
                    if (!refreshing)
                        break;

                    // A card-level error becomes the refresh result, and that card is skipped
                    // without touching the DB. A later card's error overwrites it.
                    if (card.getError() != null) {
                        result = card.getError();
                        continue;
                    }

                    card.setLastUpdate(DateTime.now());

                    Card toSaveCard;

                    org.greenrobot.greendao.query.QueryBuilder<Card> qb = daoSession.getCardDao().queryBuilder();
                    qb.where(CardDao.Properties.Number.eq(card.getNumber()));
                    List<Card> items = qb.list();

                    if (items.size() == 0) {
                        toSaveCard = new Card();
                    } else {
                        toSaveCard = items.get(0);
                    }

                    // These pairs must stay the mirror of loadCards, which reads each column back
                    // into the same Journey property.
                    toSaveCard.setCardType(card.getNumber());
                    toSaveCard.setSerialNumber(card.getName());
                    toSaveCard.setLabel(card.getOwner());
                    toSaveCard.setStatus(card.getUsername());
                    toSaveCard.setTripCount(card.getCardIndex());
                    toSaveCard.setNote(card.getCardType());
                    // Dollars are stored as whole cents and the fraction is cut off. For example,
                    // 12.345 becomes 1234.5 and then 1234, which loadCards reads back as 12.34.
                    toSaveCard.setBalance(card.getBalance().multiply(new BigDecimal(100)).intValue());
                    toSaveCard.setActive(card.isActive());
                    // The last update time is kept in this column as a string, and loadCards
                    // parses it back into a DateTime.
                    toSaveCard.setNickname(DateTime.now().toString());

                    if (toSaveCard.getId() == null) {
                        daoSession.insert(toSaveCard);
                    } else {
                        daoSession.update(toSaveCard);
                    }

                    // The row id is known only after insert; trips below are linked to it.
                    card.setId(toSaveCard.getId());

                    handler.post(() -> postCardChanged(card));

                    List<Transaction> apiTrips;

                    if (!full) {
                        SQLiteDatabase db = (SQLiteDatabase) daoSession.getDatabase().getRawDatabase();

                        String query = "SELECT MAX(TRANSACTION_NUMBER) FROM TRIP WHERE CARD_ID = ?";

                        // Highest transaction number already stored for this card, used as the
                        // point from which the incremental fetch resumes.
                        transactions = (int) DatabaseUtils.longForQuery(db, query, new String[]{toSaveCard.getId().toString()});

                        // A result of 0 or -1 is treated as no trips stored for this card yet.
                        if (transactions == -1 || transactions == 0) {

                            // Nothing stored for this card yet
                            DateTime now = DateTime.now();
                            // Midnight on this week's Monday. For example, on a Wednesday
                            // afternoon this is the Monday two days earlier, and minusDays(21)
                            // below moves it three weeks further back.
                            DateTime startDateTime = now.toLocalDateTime().withMillisOfDay(0).withDayOfWeek(1).toDateTime();

                            apiTrips = api.fetchActivities(card.getCardIndex(), 0, startDateTime.minusDays(21), 2, null);
                        } else {
                            // Resumes from the highest stored transaction number, with no date
                            // limit.
                            apiTrips = api.fetchActivities(card.getCardIndex(), transactions, null, 2, null);
                        }
                    } else {
                        // A full refresh starts from transaction 0, and the web client's progress
                        // values are re-posted on the handler thread.
                        apiTrips = api.fetchActivities(card.getCardIndex(), 0, null, 2, progress -> scheduleProgress(progress));
                    }

                    // Lowest sequence among the fetched trips. It stays Integer.MAX_VALUE when
                    // nothing was fetched, so the query below then matches nothing.
                    transactions = Integer.MAX_VALUE;

                    for (Transaction trip : apiTrips) {
                        if (trip.getSequence() < transactions)
                            transactions = trip.getSequence();
                    }

                    org.greenrobot.greendao.query.QueryBuilder<Trip> tripQb = daoSession.getTripDao().queryBuilder();
                    tripQb.where(TripDao.Properties.TransactionNumber.ge(transactions), TripDao.Properties.CardId.eq(toSaveCard.getId()));
                    List<Trip> existTrips = tripQb.list();

                    int minTransaction = Integer.MAX_VALUE;
                    for (Transaction apiTrip : apiTrips) {

                        Trip toSaveTrip = toDbTrip(toSaveCard.getId(), apiTrip);
                        // Matching on transaction number gives the new row the stored id, so
                        // insertOrReplace updates that row instead of adding a duplicate. The
                        // match is removed so it is not deleted below.
                        com.google.common.base.Optional existing = com.google.common.collect.FluentIterable.from(existTrips).filter(t -> t.getTransactionNumber() == toSaveTrip.getTransactionNumber()).first();
                        if (existing.isPresent()) {
                            toSaveTrip.setId(((Trip) existing.get()).getId());
                            existTrips.remove(existing.get());
                        }

                        if (minTransaction > apiTrip.getSequence())
                            minTransaction = apiTrip.getSequence();

                        daoSession.insertOrReplace(toSaveTrip);
                    }

                    // Stored trips in the fetched range that had no fetched match are deleted.
                    // With no fetched trips, minTransaction is Integer.MAX_VALUE and nothing is
                    // deleted.
                    for (Trip trip : existTrips) {
                        if (trip.getTransactionNumber() >= minTransaction) {
                            daoSession.delete(trip);
                            LOG.debug("Deleted trip from DB which had been removed from the website - " + toTrip(trip).toString());
                        }
                    }

                    Transaction tripdb = getTripForCard(toSaveCard.getId());

                    if (tripdb != null)
                        card.setLastTripTime(tripdb.getTime());

                    // Cleared again after each card's trips change, so summaries cached meanwhile
                    // do not outlive the new data.
                    clearCaches();

                    handler.post(() -> postCardUpdated(card));
                }

            } else {
                // Login failed, erasing creds
                credentials.clearCredentials(true);
                result = api.getLoginError();
            }

        } catch (Exception e) {
            LOG.error("refreshData error", e);

            String message = e.getMessage();
            result = "Error occurred while refreshing data: " + (message == null ? e.toString() : message);

            if (e.getClass() == OpalWebClient.OpalParseException.class)
                exc = (OpalWebClient.OpalParseException) e;
        }

        // Reset before the outcome is posted, so a subscriber reacting to the final event sees
        // refreshing already false.
        refreshing = false;

        // A ServiceError with code 1 is always posted, even when result is null after a successful
        // refresh. It doubles as the end-of-refresh signal.
        if (exc != null) {
            OpalWebClient.OpalParseException finalException = exc;
            handler.post(() -> postErrorEvent(finalException));
        } else {
            final String finalResult = result;
            handler.post(() -> postErrorMessage(finalResult));
        }

        // Widget ids are looked up for OpalSenseWidgetProvider, and a redraw broadcast is sent
        // only when at least one widget exists.
        int[] mAppWidgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, OpalSenseWidgetProvider.class));

        if (mAppWidgetIds.length > 0) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, OpalSenseWidgetProvider.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mAppWidgetIds);
            context.sendBroadcast(intent);
        }

        return result;
    }

    /**
     * Reverses toDbTrip field by field, so a stored trip reads back with the same values it was
     * saved with.
     */
    private Transaction toTrip(Trip obj2) {
        Transaction item = new Transaction();

        item.markTime(new DateTime(obj2.getDateTime()));

        item.setTime(new DateTime(obj2.getDateTime()));
        item.setStation(obj2.getArriveAt());
        item.setRoute(obj2.getDepartFrom());
        item.setLabel(obj2.getDescription());
        item.setSequence(obj2.getTransactionNumber());
        item.setProduct(obj2.getFareType());
        item.setJourneyNumber(obj2.getJourney());
        item.setDelta(obj2.getFare());
        item.setIndex(obj2.getDiscount());
        item.setBalanceCents(obj2.getFareApplied());
        item.setKind(obj2.getModeOfTransport());
        item.setPending(obj2.getNoTapOn());
        item.setRefund(obj2.getNoTapOff());

        return item;
    }

    private Trip toDbTrip(long cardId, Transaction obj) {
        Trip item = new Trip();

        item.setCardId(cardId);
        item.setStartDateTime(obj.getTime().toDate());
        item.setDateTime(obj.getTime().toDate());
        item.setArriveAt(obj.getStation());
        item.setDepartFrom(obj.getRoute());
        item.setDescription(obj.getLabel());
        item.setTransactionNumber(obj.getSequence());
        item.setFareType(obj.getProduct());
        item.setJourney(obj.getJourneyNumber());
        item.setFare(obj.getDelta());
        item.setDiscount(obj.getIndex());
        item.setFareApplied(obj.getBalanceCents());
        item.setModeOfTransport(obj.getKind());
        item.setNoTapOn(obj.isPending());
        item.setNoTapOff(obj.isRefund());

        return item;
    }

    /**
     * The running refresh stops at the next card boundary; api.stop() is also called to halt the
     * web client.
     */
    public void cancel() {
        refreshing = false;
        api.stop();
    }

    public void clearCaches() {
        cards.clear();
        summaryCache.clear();
    }

    /**
     * Builds Journey objects from every stored card, along with the time of its latest trip. Cards
     * read here are always marked active, whatever was saved.
     */
    public List<Journey> loadCards() {
        List<Journey> res = new ArrayList<>();
        for (Card card : daoSession.getCardDao().loadAll()) {

            Journey jour = new Journey();

            jour.setId(card.getId());
            jour.setCardIndex(card.getTripCount());
            jour.setCardType(card.getNote());
            // Cents back to dollars; division by 100 is always exact, so 1234 becomes 12.34.
            jour.setBalance(new BigDecimal(card.getBalance()).divide(new BigDecimal(100)));
            jour.setName(card.getSerialNumber());
            jour.setNumber(card.getCardType());
            jour.setLastUpdate(new DateTime(card.getNickname()));
            jour.setUsername(card.getStatus());
            jour.setOwner(card.getLabel());

            Transaction trip = getTripForCard(card.getId());
            if (trip != null) {
                jour.setLastTripTime(trip.getTime());
            }

            jour.setActive(true);

            res.add(jour);
        }

        return res;
    }

    /**
     * Newest first by start time. The result is empty when the card has no trips.
     */
    public List<Transaction> loadTrips(long cardId) {
        org.greenrobot.greendao.query.QueryBuilder<Trip> tripQb = daoSession.getTripDao().queryBuilder();
        tripQb.where(TripDao.Properties.CardId.eq(cardId));
        tripQb.orderDesc(TripDao.Properties.StartDateTime);
        List<Trip> dbTrips = tripQb.list();
        List<Transaction> res = new ArrayList<>();
        for (Trip trip : dbTrips) {
            res.add(toTrip(trip));
        }
        return res;
    }

    public long countTrips() {
        return daoSession.getTripDao().queryBuilder().count();
    }

    /**
     * Oldest trip across all cards, or null when the table is empty.
     */
    public Transaction getEarliestTrip() {
        org.greenrobot.greendao.query.QueryBuilder<Trip> tripQb = daoSession.getTripDao().queryBuilder();
        tripQb.orderAsc(TripDao.Properties.StartDateTime);
        tripQb.limit(1);

        List<Trip> dbTrips = tripQb.list();
        if (dbTrips.size() == 1) {
            return toTrip(dbTrips.get(0));
        } else {
            return null;
        }
    }


    /**
     * Latest trip by start time for one card, or null when it has none.
     */
    public Transaction getTripForCard(long cardId) {
        org.greenrobot.greendao.query.QueryBuilder<Trip> tripQb = daoSession.getTripDao().queryBuilder();
        tripQb.where(TripDao.Properties.CardId.eq(cardId));
        tripQb.orderDesc(TripDao.Properties.StartDateTime);
        tripQb.limit(1);

        List<Trip> dbTrips = tripQb.list();

        return (dbTrips.size() > 0) ? toTrip(dbTrips.get(0)) : null;
    }


    public List<Transaction> loadRecentTrips(long cardId, int limit) {
        System.currentTimeMillis();
        org.greenrobot.greendao.query.QueryBuilder<Trip> tripQb = daoSession.getTripDao().queryBuilder();
        tripQb.where(TripDao.Properties.CardId.eq(cardId));
        tripQb.orderDesc(TripDao.Properties.StartDateTime);
        tripQb.limit(limit);
        List<Trip> dbTrips = tripQb.list();
        List<Transaction> res = new ArrayList<>();
        for (Trip trip : dbTrips) {
            res.add(toTrip(trip));
        }
        return res;
    }

    /**
     * Newest trip across all cards, or null when there are none.
     */
    public Transaction getLatestTrip() {
        org.greenrobot.greendao.query.QueryBuilder<Trip> tripQb = daoSession.getTripDao().queryBuilder();
        tripQb.orderDesc(TripDao.Properties.StartDateTime);
        tripQb.limit(1);

        List<Trip> dbTrips = tripQb.list();
        if (dbTrips.size() == 1) {
            return toTrip(dbTrips.get(0));
        } else {
            return null;
        }
    }

    public WeeklySummary getMonthSummary(long cardId, DateTime monthTime) {

        List<Transaction> trips = getTripsForMonth(cardId, monthTime);

        return calculateSummary(cardId, monthTime, trips);
    }

    /**
     * The result is cached per card and start time; a cache hit ignores the trips argument. Trips
     * are counted only when they fall within one week of monthTime, both ends included. Days are
     * indexed 0 for Monday through 6 for Sunday.
     */
    public WeeklySummary calculateSummary(long cardId, DateTime monthTime, List<Transaction> trips) {

        WeeklySummary summary = summaryCache.get(cardId + "+" + monthTime.toString());
        if (summary != null)
            return summary;

        summary = new WeeklySummary();
        summary.setWeekStart(monthTime);

        DateTime monthTimeEnd = monthTime.plusWeeks(1);

        int totalTrips = 0;
        BigDecimal capped = new BigDecimal(0);
        BigDecimal topup = new BigDecimal(0);
        BigDecimal weeklyCap = new BigDecimal(0);
        int peaks = 0;
        int totalCents = 0;

        for (Transaction trip : trips) {

            // getTripsBetween uses the same seven-day window, but a caller may pass any list, so
            // trips are filtered again here.
            if (trip.getTime().isBefore(monthTime) || trip.getTime().isAfter(monthTimeEnd))
                continue;

            int journeyNumber = trip.getJourneyNumber();

            if (journeyNumber > summary.getJourneyCount()) {
                summary.setJourneyCount(journeyNumber);
            }

            int dayoff = trip.getTime().dayOfWeek().get() - 1;

            // Journey number 0 is left out of the daily figures. Each day keeps the smallest
            // nonzero journey number through setDailyTrips and the largest through
            // setDailyTransfers.
            if (journeyNumber != 0) {
                if (journeyNumber < summary.getDailyTrips(dayoff) || summary.getDailyTrips(dayoff) == 0) {
                    summary.setDailyTrips(dayoff, journeyNumber);
                }

                if (journeyNumber > summary.getDailyTransfers(dayoff)) {
                    summary.setDailyTransfers(dayoff, journeyNumber);
                }
            }

            if (trip.getKind() != null) {
                // Charges have negative balance cents, so negating gives a positive fare; for
                // example, -350 becomes 3.50.
                BigDecimal fare = new BigDecimal(-trip.getBalanceCents()).divide(new BigDecimal(100));

                summary.setDailyPeakTrips(dayoff, summary.getDailyPeakTrips(dayoff) + 1);
                summary.setDailyFare(dayoff, summary.getDailyFare(dayoff).add(fare));

                totalCents += -trip.getBalanceCents();

                // Each trip with a product on the default fare adds one to that day's count and to
                // the week's peak total.
                if (trip.getProduct() != null && trip.isDefaultFare()) {
                    summary.setDailyFareCents(dayoff, summary.getDailyFareCents(dayoff) + 1);
                    peaks += 1;
                }
                totalTrips += 1;
            }

            // A positive balance entry that is neither a top-up nor a refund charge counts as a
            // free trip, and its amount is added to capped.
            if (trip.getBalanceCents() > 0 && !trip.isTopUp() && !trip.isRefundCharge()) {
                summary.setDailyFreeTrips(dayoff, summary.getDailyFreeTrips(dayoff) + 1);
                capped = capped.add(new BigDecimal(trip.getBalanceCents()).divide(new BigDecimal(100)));
            }

            // Top-ups also raise the daily free-trip count, and their amounts sum into topup.
            // Refund charges sum into weeklyCap instead.
            if (trip.isTopUp()) {
                summary.setDailyFreeTrips(dayoff, summary.getDailyFreeTrips(dayoff) + 1);
                topup = topup.add(new BigDecimal(trip.getBalanceCents()).divide(new BigDecimal(100)));
            } else if (trip.isRefundCharge()) {
                weeklyCap = weeklyCap.add(new BigDecimal(trip.getBalanceCents()).divide(new BigDecimal(100)));
            }
        }

        summary.recordTripCount(totalTrips);
        summary.recordPeakCount(peaks);
        summary.recordCappedFare(capped);
        summary.recordPeakFare(topup);
        summary.recordWeeklyFare(weeklyCap);
        // Net spending minus top-ups. For example, charges of -350 and -420 give totalCents 770;
        // with no top-ups that is 7.70.
        summary.setWeeklyTotal(new BigDecimal(totalCents).divide(new BigDecimal(100)).subtract(topup));

        summaryCache.put(cardId + "+" + monthTime.toString(), summary);
        return summary;
    }

    public List<Transaction> getTripsForMonth(long cardId, DateTime monthTime) {
        // Despite the method name, this covers seven days from monthTime, with both ends included
        // by getTripsBetween.
        return getTripsBetween(cardId, monthTime, monthTime.plus(Days.SEVEN));
    }

    public List<Transaction> getTripsBetween(long cardId, DateTime startTime, DateTime endTime) {
        System.currentTimeMillis();
        org.greenrobot.greendao.query.QueryBuilder<Trip> tripQb = daoSession.getTripDao().queryBuilder();
        tripQb.where(TripDao.Properties.CardId.eq(cardId),
                TripDao.Properties.DateTime.ge(startTime.toDate()),
                TripDao.Properties.DateTime.le(endTime.toDate())
        );
        tripQb.orderDesc(TripDao.Properties.StartDateTime);
        List<Trip> dbTrips = tripQb.list();
        List<Transaction> res = new ArrayList<>();
        for (Trip trip : dbTrips) {
            res.add(toTrip(trip));
        }
        return res;
    }

    /**
     * Otto calls this when a subscriber registers, so it gets the current cards straight away.
     * They are loaded from the DB only if the cache is empty.
     */
    @com.squareup.otto.Produce
    public JourneyGroup produceOpalCardUpdatedEvent() {
        if (cards.size() == 0) {
            cards.addAll(loadCards());
        }

        return new JourneyGroup(cards.toArray(new Journey[0]), true, false);
    }

    /**
     * Reports code 2 while a refresh is running and 1 otherwise, marked as already handled so a
     * new subscriber does not act on it again.
     */
    @com.squareup.otto.Produce
    public ServiceError statusEvent() {
        ServiceError event = new ServiceError();
        event.setErrorCode(refreshing ? 2 : 1);
        event.setHandled(true);
        return event;
    }
}
