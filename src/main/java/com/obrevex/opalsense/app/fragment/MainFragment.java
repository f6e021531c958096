/*
 * Shows one card's balance, weekly spending, notices and trip history in a single RecyclerView,
 * and reacts to Otto bus events. opalCardUpdated(JourneyGroup) picks the card named by the cardId
 * argument, loads its trips and hands them to MainFragmentListAdapter. The adapter's buildItems
 * flattens the trips into a top row, week summary rows, day headings, trip rows and
 * missing-journey markers, and each row kind has its own holder. The top row also shows the NFC
 * message and every active Notice, which updateSummaries recomputes on resume, from the timer, and
 * when a card update is not isValid(). The fragment is retained, so card, trips, sections and
 * lastSeenTransactionId outlive the views, while the adapter and timer are rebuilt in
 * onCreateView.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;

import com.google.android.gms.analytics.HitBuilders;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.activity.BaseActivity;
import com.obrevex.opalsense.app.activity.WebActivity;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.JourneyGroup;
import com.obrevex.opalsense.app.model.ServiceError;
import com.obrevex.opalsense.app.model.TapSummary;
import com.obrevex.opalsense.app.model.Transaction;
import com.obrevex.opalsense.app.model.WeeklySummary;
import com.obrevex.opalsense.app.notice.FareCapNotice;
import com.obrevex.opalsense.app.notice.Notice;
import com.obrevex.opalsense.app.notice.NoticeInput;
import com.obrevex.opalsense.app.notice.NoTapNotice;
import com.obrevex.opalsense.app.notice.RechargeNotice;
import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.UserPreferences;
import com.obrevex.opalsense.app.utility.ConnectivityUtils;
import com.obrevex.opalsense.app.utility.SnackbarUtils;
import com.obrevex.opalsense.app.utility.Shape;
import com.obrevex.opalsense.app.utility.TaskTimer;
import com.obrevex.opalsense.app.utility.ViewRecycler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;

public class MainFragment extends AppFragment {
    /**
     * Only opalCardUpdated(JourneyGroup) sets this, and only when an id matches the cardId
     * argument. It is null until then, which onOptionsItemSelected, onResume and bindWeek check
     * for.
     */
    private Journey card;
    /**
     * This is assigned right after card, so a non-null trips implies a non-null card, and
     * updateSummaries relies on that. setTrips hands the adapter this same list object, except on
     * the isValid() path.
     */
    private List<Transaction> trips;
    /**
     * Bound to the looper of the thread that constructs the fragment. Each TaskTimer made in
     * onCreateView is given this handler.
     */
    private Handler handler = new Handler();
    /**
     * A new timer is created in each onCreateView. It is scheduled in onResume and stopped in
     * onPause.
     */
    private TaskTimer timer;
    /**
     * Kept so that updateTopInfo can map adapter position 0 to an attached child view.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The result of binding this fragment's view. It is released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Null until the first TapSummary event arrives. addNfcMessage shows it in the top row.
     */
    private String nfcMessage;
    /**
     * Sequence watermark: trips with a higher getSequence() are drawn in bold. A value of 0 means
     * it has not yet been read from engagementTracker, which forces that read in opalCardUpdated.
     */
    private long lastSeenTransactionId = 0;

    /**
     * The notices the top row shows, in this order, while each is active. addSections fills the
     * list and updateSummaries feeds every entry.
     */
    private List<Notice> sections = new ArrayList<>();

    /**
     * unbinder.unbind() in onDestroyView nulls both views. The event handlers and stopRefresh test
     * swipeView for null to detect that.
     */
    @BindView(R.id.swipe_layout) SwipeRefreshLayout swipeView;
    @BindView(R.id.list) RecyclerView listView;

    /**
     * Filled, together with the two fields below, by the component call in injectDependencies.
     */
    @Inject
    DataService cardService;

    @Inject
    EngagementTracker engagementTracker;

    @Inject
    UserPreferences preferences;

    /**
     * Stops the spinner and moves it back from the 24dp offset set in onCreateView. Later refresh
     * status events still reach the spinner.
     */
    private void stopRefresh() {
        if (swipeView != null) {
            swipeView.setRefreshing(false);
            swipeView.setProgressViewOffset(false, 0, 0);
        }
    }

    /**
     * Clears first because the retained fragment keeps this list while onCreateView runs again for
     * each new view. Without the clear, the notices would be added twice.
     */
    private void addSections() {
        sections.clear();
        sections.add(new NoTapNotice());
        sections.add(new RechargeNotice());
        sections.add(new FareCapNotice());
    }

    /**
     * The pull-to-refresh handler. It makes the same call onResume makes when the data is stale.
     */
    private void refreshData() {
        cardService.refreshInBackground(false, null);
    }

    /**
     * opalCardUpdated(JourneyGroup) reads the "cardId" argument set here to choose which card of
     * the event to show, so the key must match.
     */
    public static MainFragment newInstance(long cardId) {
        MainFragment fragment = new MainFragment();

        Bundle args = new Bundle();
        args.putLong("cardId", cardId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds one NoticeInput and passes it to every section in list order. It returns quietly
     * before the first card update, because trips, and with it card, are still null.
     */
    private void updateSummaries() {
        if (trips == null) {
            return;
        }

        DateTime now = DateTime.now();

        NoticeInput data = new NoticeInput();
        data.now = now;
        data.journey = card;

        // This is midnight on the Monday of the current week (Joda day-of-week 1). For example, a
        // Sunday evening maps back six days, and a Monday morning maps to that same day at 00:00.
        DateTime d = now.toLocalDateTime().withMillisOfDay(0).withDayOfWeek(1).toDateTime();
        // getMonthSummary is given a week start here, the same way TopViewHolder.bind calls it.
        data.thisWeek = cardService.getMonthSummary(card.getId(), d);
        data.lastWeek = cardService.getMonthSummary(card.getId(), d.minusWeeks(1));
        data.transactions = trips;

        for (Notice section : sections) {
            section.update(data);
        }
    }

    /**
     * Rebinds only the top row in place, reusing its holder, without a notifyDataSetChanged on the
     * whole list.
     */
    private void updateTopInfo() {
        // Refresh top container weekly summary
        View topView = layoutManager.getChildAt(0 - layoutManager.findFirstVisibleItemPosition());
        if (topView != null) {
            // BaseViewHolder stores itself as the view's tag, and buildItems always puts TOP_ROW
            // at position 0, so this cast holds.
            MainFragmentListAdapter.TopViewHolder holder = (MainFragmentListAdapter.TopViewHolder) topView.getTag();
            MainFragmentListAdapter adapter = (MainFragmentListAdapter) listView.getAdapter();
            holder.bind(adapter.getItem(0));
        }
    }

    @Override
    protected void injectDependencies() {
        // Fills cardService, engagementTracker and preferences; they are null until this runs.
        getAppActivity().getComponent().injectMainFragment(this);
    }

    @Override
    public void onReady() {
        stopRefresh();
        super.onReady();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.screenName = getResources().getString(R.string.app_name);
        ((BaseActivity) activity).registerFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is retained: the instance and its fields survive configuration changes,
        // while this method runs again to build a fresh view, adapter and timer.
        setRetainInstance(true);

        timer = new TaskTimer(handler);

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Prepare the swipe view
        swipeView.setOnRefreshListener(() -> refreshData());
        // Moves the spinner 24dp down for the first refresh. stopRefresh sets the offset back to
        // 0.
        swipeView.setProgressViewOffset(false, 0, ConnectivityUtils.dpToPx(24.0f, getActivity()));

        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        // A fresh adapter starts with no items. Rows appear only after the next setTrips call from
        // opalCardUpdated.
        MainFragmentListAdapter adapter = new MainFragmentListAdapter(getActivity());
        listView.setAdapter(adapter);

        addSections();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls swipeView and listView. Later refresh-status events then see the null swipeView
        // and return.
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does nothing until opalCardUpdated has set card. Its getCardIndex() value is passed as
        // "card_index".
        if (item.getItemId() == R.id.action_topup && card != null) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("page", "topup");
            intent.putExtra("card_index", card.getCardIndex());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stopping here keeps the timer from updating views while the fragment is paused. onResume
        // schedules it again.
        timer.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the host to recreate the options menu, which holds the top-up item handled in
        // onOptionsItemSelected.
        getActivity().invalidateOptionsMenu();

        // Refresh the notices and the heading, then keep refreshing them periodically
        updateSummaries();
        updateTopInfo();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateSummaries();
                updateTopInfo();
            }
        }, 10000);

        // Load new data if possible
        if (card != null) {
            long refreshInterval = preferences.getSyncFrequency();
            // Stale-data check. For example, with getSyncFrequency() at 3600 and a last update 90
            // minutes ago, lastUpdate plus 3600 seconds is before now, so a background refresh
            // starts; with a last update 30 minutes ago it would not. The long interval is
            // narrowed to int for plusSeconds.
            if (card.getLastUpdate().plusSeconds((int) refreshInterval).isBefore(DateTime.now())) {
                cardService.refreshInBackground(false, null);
            }
        }

        // Track the screen
        getAppActivity().getTracker().setScreenName("MainFragment");
        getAppActivity().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Occurs when a card has been loaded.
     */
    @Subscribe
    public void opalCardUpdated(JourneyGroup update) {
        // Bus events can arrive after the fragment has been detached. Without an activity there is
        // nothing to render.
        if (getActivity() == null) {
            return;
        }

        // Read from the arguments set by newInstance.
        long id = getArguments().getLong("cardId");
        // The event holds all cards. An empty array, or no card with a matching id, leaves the
        // fragment unchanged.
        Journey[] cards = update.getJourneys();

        if (cards.length > 0) {
            // Find our card in the list
            Optional<Journey> match = FluentIterable.from(Arrays.asList(cards)).firstMatch(input -> input.getId() == id);

            if (match.isPresent()) {
                // Cache the card locally
                card = match.get();

                // Process trips
                DateTime now = DateTime.now();
                // Same Monday-midnight anchor as in updateSummaries.
                DateTime daily = now.toLocalDateTime().withMillisOfDay(0).withDayOfWeek(1).toDateTime();
                // The window runs from three weeks before this Monday to the end of this week,
                // four weeks in all.
                trips = cardService.getTripsBetween(card.getId(), daily.minusDays(21), daily.plusDays(7));
                // If the window holds fewer than 20 trips, the list is replaced by, not merged
                // with, the 20 returned by loadRecentTrips. For example, 12 trips in the four
                // weeks give way to that list.
                if (trips.size() < 20)
                    trips = cardService.loadRecentTrips(card.getId(), 20);

                // When isValid() is true, only the top row is rebound. Caches, notices,
                // lastSeenTransactionId and the adapter's list stay as they were, so the adapter
                // can still hold the previous trips list while this.trips already points at the
                // new one.
                if (update.isValid()) {
                    updateTopInfo();
                    return;
                }

                // Clear caches when data changes
                cardService.clearCaches();

                // Update the current transaction id
                if (lastSeenTransactionId == 0 || !update.isCached()) {
                    // This is read before the trackEvent call below, which passes the newest
                    // sequence under the same "view_trips" name. Rows rebound after setTrips
                    // therefore compare against the value from before this update. Once the value
                    // is non-zero, cached updates keep the current watermark.
                    lastSeenTransactionId = engagementTracker.getLongParam("view_trips", 0);
                }

                // Notices are recomputed before the adapter rebinds, so the top row built after
                // setTrips shows the new ones.
                updateSummaries();

                // Add the trips to the view
                MainFragmentListAdapter adapter = (MainFragmentListAdapter) listView.getAdapter();
                // Rebuilds every row. ListItem state such as expanded flags and cached week
                // summaries is discarded.
                adapter.setTrips(trips);

                if (trips.size() > 0) {
                    // Finds the trip with the highest getSequence(). The size check above keeps
                    // max() from seeing an empty list, which Guava's Ordering rejects.
                    Transaction newestTransaction = new Ordering<Transaction>() {
                        @Override
                        public int compare(Transaction left, Transaction right) {
                            if (left.getSequence() == right.getSequence()) {
                                return 0;
                            }
                            return left.getSequence() < right.getSequence() ? -1 : 1;
                        }
                    }.max(trips);
                    engagementTracker.trackEvent(getActivity(), "view_trips", newestTransaction.getSequence());
                }
            }
        }
    }

    /**
     * Occurs when the card data has started updating or completed updating.
     */
    @Subscribe
    public void opalRefreshStatusChanged(ServiceError evt) {
        // Returns early once the view is gone and unbound.
        if (swipeView == null) return;

        // Error code 2 marks a refresh in progress; any other code ends the spinner.
        if (evt.getErrorCode() == 2) {
            swipeView.setRefreshing(true);
        } else {
            swipeView.setRefreshing(false);

            // Unhandled results show a snackbar: the error message if there is one, otherwise a
            // success text.
            if (!evt.isHandled()) {
                String message = evt.getMessage();
                if (message != null) {
                    SnackbarUtils.showError(swipeView, message);
                } else {
                    SnackbarUtils.showMessage(swipeView, "Details refreshed.");
                }
            }
        }
    }

    /**
     * Same method name as the JourneyGroup handler; the bus tells the two apart by parameter type.
     */
    @Subscribe
    public void opalCardUpdated(TapSummary response) {
        // Show a card that was just read
        Journey readCard = response.getJourney();
        if (readCard != null) {
            // The dialog appears only when the response carries a journey whose read is pending, and
            // only while the fragment is attached.
            if (response.isCardReadPending() && getFragmentManager() != null) {
                // A new dialog is created and shown under the tag nfc_opal_dialog for every
                // TapSummary that passes the check above.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                NfcOpalDialogFragment dialog = new NfcOpalDialogFragment();
                dialog.setCard(readCard);
                dialog.show(ft, "nfc_opal_dialog");
            }
        }

        // Display a text section with instructions
        if (response.isNfcEnabled() && response.isNfcAvailable()) {
            // nfcMessage is set on every TapSummary, whether or not it carries a card.
            // updateTopInfo then shows it if preferences report NFC as available.
            nfcMessage = "Read your Opal card with NFC now";
        } else {
            nfcMessage = "NFC disabled. Enable NFC to read your Opal card details.";
        }

        updateTopInfo();
    }

    /**
     * Flattens trips into ListItem rows in buildItems and binds each row by its type. As an inner
     * class, it reads the fragment's card, sections, nfcMessage, lastSeenTransactionId and
     * services directly.
     */
    class MainFragmentListAdapter extends RecyclerView.Adapter<MainFragmentListAdapter.BaseViewHolder> {
        /**
         * These values double as ListItem.type and as RecyclerView view types. onCreateViewHolder
         * maps each one to a layout and a holder.
         */
        private static final int TOP_ROW = 0;
        private static final int WEEKSUMMARY_ROW = 1;
        private static final int TRIP_ROW = 2;
        private static final int DAYHEADING_ROW = 3;
        private static final int MISSING_ROW = 4;

        private Context context;
        /**
         * Shadows the fragment's trips field. Holders inside the adapter read this list, and
         * TRIP_ROW items index into it.
         */
        private List<Transaction> trips;
        /**
         * The row model rebuilt by buildItems. getItemViewType and onBindViewHolder read it by
         * position.
         */
        private List<ListItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        public MainFragmentListAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Delegates to the holder's bind. MISSING_ROW uses the empty BaseViewHolder.bind.
            holder.bind(items.get(position));
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder result = null;

            if (viewType == TOP_ROW) {
                View view = inflater.inflate(R.layout.fragment_top_info, parent, false);
                result = new TopViewHolder(view);
            } else if (viewType == WEEKSUMMARY_ROW) {
                View view = inflater.inflate(R.layout.fragment_week, parent, false);
                result = new WeekViewHolder(view);
            } else if (viewType == DAYHEADING_ROW) {
                View view = inflater.inflate(R.layout.item_day_heading, parent, false);
                result = new DayHeadingViewHolder(view);
            } else if (viewType == TRIP_ROW) {
                View view = inflater.inflate(R.layout.item_trip, parent, false);
                result = new TripViewHolder(view);
            } else if (viewType == MISSING_ROW) {
                View view = inflater.inflate(R.layout.item_missing, parent, false);
                // MISSING_ROW is a static layout with nothing to bind.
                result = new BaseViewHolder(view);
            }

            return result;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        /**
         * Returns null past the end instead of throwing. For example, before setTrips, items is
         * empty and getItem(0) is null.
         */
        public ListItem getItem(int position) {
            if (items.size() > position) {
                return items.get(position);
            }

            return null;
        }

        /**
         * Keeps the list by reference, rebuilds items and forces a full rebind. Every TRIP_ROW
         * index is a position in this list.
         */
        public void setTrips(List<Transaction> trips) {
            this.trips = trips;
            buildItems();
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the top row's message area on each bind. The NFC message comes first, when
         * preferences report NFC as available, followed by every active notice in sections order.
         */
        private void bindSmartContainer(TopViewHolder holder, LinearLayout container) {
            // Every child is detached before recycleAll, so views that obtain() hands out again
            // can be added back. Android refuses to add a view that still has a parent.
            container.removeAllViews();

            holder.viewRecycler.recycleAll();

            // Display a text section with instructions
            if (preferences.isNfcAvailable()) {
                addNfcMessage(holder, container);
            }

            // Display all active sections
            for (Notice section : sections) {
                if (section.isActive()) {
                    LinearLayout view = holder.viewRecycler.obtain();

                    TextView description = (TextView) view.findViewById(R.id.description);
                    // Full width, content height, padded by the activity margins; addNfcMessage
                    // styles its view the same way.
                    description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    float horizontal = getResources().getDimension(R.dimen.activity_horizontal_margin);
                    float vertical = getResources().getDimension(R.dimen.activity_vertical_margin);
                    description.setPadding((int) horizontal, (int) vertical, (int) horizontal, (int) vertical);
                    description.setText(section.getMessage());

                    // The background comes from the notice's own colour resource.
                    view.setBackgroundColor(getResources().getColor(section.getColor()));
                    container.addView(view);
                }
            }
        }

        /**
         * Produces TOP_ROW, then a WEEKSUMMARY_ROW for the current week. Then, for each trip in
         * list order, it may add a WEEKSUMMARY_ROW when the trip leaves the current week range, a
         * DAYHEADING_ROW when the calendar day changes, and a MISSING_ROW, before the trip's own
         * TRIP_ROW. Trips are taken in the order given; no sorting happens here.
         */
        private void buildItems() {
            // Add a top container with summary data
            items.clear();
            // The top row always goes first, at position 0, which updateTopInfo and its cast
            // depend on.
            items.add(new ListItem(TOP_ROW, 0));

            DateTime weeklyRange = DateTime.now();
            // Holds Monday 00:00 of the current week, the start of the range that trips are tested
            // against.
            DateTime lastSunday = weeklyRange.toLocalDateTime().withMillisOfDay(0).withDayOfWeek(1).toDateTime();
            // The current week gets a summary row even when none of the trips fall in it.
            items.add(new ListItem(WEEKSUMMARY_ROW, lastSunday));

            // Add a collection of day headings- each containing a set of transactions
            List<ListItem> dayItems = new ArrayList<>();

            if (trips != null) {
                // The previous trip's local time. It is null only before the first trip, which
                // therefore always gets a day heading.
                LocalDateTime startDate = null;
                // -1 means no non-zero getJourneyNumber value seen yet in this week.
                int lastJourneyNumber = -1;
                ListItem linkStub = null;
                // Position of the current transaction in trips; it is stored on the trip's
                // TRIP_ROW item.
                int index = 0;

                for (Transaction transaction: trips) {
                    LocalDateTime currentDate = transaction.getTime().toLocalDateTime();

                    if (lastSunday == null) {
                        lastSunday = currentDate.withMillisOfDay(0).withDayOfWeek(1).toDateTime();
                    }

                    // Add a week summary when required
                    if (transaction.getTime().isBefore(lastSunday) || transaction.getTime().isAfter(lastSunday.plusDays(7))) {
                        lastSunday = currentDate.withMillisOfDay(0).withDayOfWeek(1).toDateTime();
                        items.add(new ListItem(WEEKSUMMARY_ROW, lastSunday));

                        dayItems.clear();
                        linkStub = null;
                        lastJourneyNumber = -1;
                    }

                    // Add a date header when required
                    if (startDate != null) {
                        // Compares day, month and year of consecutive trips in local time. A
                        // change adds a heading dated with this trip's time.
                        if (startDate.getDayOfMonth() != currentDate.getDayOfMonth() || startDate.getMonthOfYear() != currentDate.getMonthOfYear() || startDate.getYear() != currentDate.getYear()) {
                            items.add(new ListItem(DAYHEADING_ROW, transaction.getTime()));
                        }
                    } else {
                        items.add(new ListItem(DAYHEADING_ROW, transaction.getTime()));
                    }

                    // Add an indicator for skipped/missed items
                    if (transaction.getJourneyNumber() != lastJourneyNumber && transaction.getJourneyNumber() != lastJourneyNumber -1 && transaction.getJourneyNumber() != lastJourneyNumber + 1) {
                        if (transaction.getJourneyNumber() != 0) {
                            if (lastJourneyNumber > 1) {
                                items.add(new ListItem(MISSING_ROW, 0));
                            }
                        }
                    }

                    // Add the transaction
                    ListItem transactionItem = new ListItem(TRIP_ROW, index++);
                    items.add(transactionItem);

                    // Link the transfers
                    if (linkStub != null) {
                        if (transaction.getJourneyNumber() == lastJourneyNumber) {
                            transactionItem.lineTop = true;
                            linkStub.lineBottom = true;
                            for (ListItem linkedItem : dayItems) {
                                linkedItem.lineTop = true;
                                linkedItem.lineBottom = true;
                            }
                        }
                    }

                    // Remember this trip to compare against the next one
                    if (transaction.getJourneyNumber() != 0) {
                        lastJourneyNumber = transaction.getJourneyNumber();
                        dayItems.clear();
                        linkStub = transactionItem;
                    } else {
                        dayItems.add(transactionItem);
                    }

                    startDate = currentDate;
                }
            }
        }

        /**
         * Uses the same view and styling as a notice, with a silver_white background. Before any
         * TapSummary arrives, nfcMessage is null and the TextView shows empty text.
         */
        private void addNfcMessage(TopViewHolder holder, LinearLayout container) {
            LinearLayout view = holder.viewRecycler.obtain();

            TextView description = (TextView) view.findViewById(R.id.description);
            description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            float horizontal = getResources().getDimension(R.dimen.activity_horizontal_margin);
            float vertical = getResources().getDimension(R.dimen.activity_vertical_margin);
            description.setPadding((int) horizontal, (int) vertical, (int) horizontal, (int) vertical);
            description.setText(nfcMessage);

            view.setBackgroundColor(getResources().getColor(R.color.silver_white));
            container.addView(view);
        }

        /**
         * One row of the list. The values below are set when buildItems makes the row, and they
         * are lost when buildItems rebuilds the list.
         */
        private class ListItem {
            /**
             * Selects the holder through getItemViewType and onCreateViewHolder.
             */
            public int type;

            /**
             * The trip's position in trips for TRIP_ROW; 0 for the other row kinds that use this
             * constructor.
             */
            public int index;
            /**
             * The week's Monday for WEEKSUMMARY_ROW, or the trip's time for DAYHEADING_ROW.
             */
            public DateTime date;
            /**
             * Filled lazily by WeekViewHolder.bind and reused on later binds of the same item.
             */
            public WeeklySummary weekSummary;
            public boolean lineTop;
            public boolean lineBottom;
            /**
             * Toggled by TripViewHolder.onClick; it decides which trip panel bind shows.
             */
            public boolean expanded;

            private ListItem(int type, int index) {
                this.type = type;
                this.index = index;
            }

            private ListItem(int type, DateTime date) {
                this.type = type;
                this.date = date;
            }
        }

        /**
         * Binds the header from the fragment's card and services rather than from its ListItem. As
         * a ViewRecycler.Factory, it supplies the item_smart views used for the NFC message and
         * the notices.
         */
        class TopViewHolder extends BaseViewHolder implements ViewRecycler.Factory<LinearLayout> {
            @BindView(R.id.balance_label) TextView balanceLabel;
            @BindView(R.id.card_name_label) TextView cardNameLabel;
            @BindView(R.id.last_update_label) TextView lastUpdatedLabel;
            @BindView(R.id.week_spend_label) TextView weekSpendLabel;
            @BindView(R.id.week_journey_label) TextView weekJourneyLabel;
            @BindView(R.id.last_week_spend_label) TextView lastWeekSpendLabel;
            @BindView(R.id.smart_container) LinearLayout smartContainer;

            /**
             * Pool of message views for this holder. bindSmartContainer recycles all of them on
             * each bind.
             */
            ViewRecycler<LinearLayout> viewRecycler = new ViewRecycler<>(this);

            public TopViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            @Override
            public void bind(ListItem item) {
                // Monday 00:00 of this week; the previous week starts seven days earlier.
                DateTime d = DateTime.now().toLocalDateTime().withMillisOfDay(0).withDayOfWeek(1).toDateTime();
                // Reads card's id directly. Top rows only exist after setTrips, which
                // opalCardUpdated calls after assigning card.
                WeeklySummary thisWeek = cardService.getMonthSummary(card.getId(), d);
                WeeklySummary lastWeek = cardService.getMonthSummary(card.getId(), d.plusDays(-7));

                // setScale(2) without a rounding mode pads to cents, so 12.5 becomes 12.50. It
                // throws ArithmeticException if any digit beyond the cents is non-zero.
                weekSpendLabel.setText(thisWeek.getWeeklyTotal().setScale(2).toString());
                weekJourneyLabel.setText(Integer.toString(thisWeek.getJourneyCount()));
                lastWeekSpendLabel.setText(lastWeek.getWeeklyTotal().setScale(2).toString());

                if (card != null) {
                    balanceLabel.setText(card.getBalance().setScale(2).toString());
                    cardNameLabel.setText(card.getOwner());

                    // Times within two weeks are shown relative, at minute resolution; older ones
                    // as an absolute date.
                    CharSequence time = DateUtils.getRelativeDateTimeString(getActivity(), card.getLastUpdate().getMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS * 2, 0);
                    lastUpdatedLabel.setText("Updated " + time);
                }

                bindSmartContainer(this, smartContainer);
            }

            @Override
            public LinearLayout create() {
                // Inflated without a parent, so the root's XML layout params are dropped; the
                // container's defaults apply when the view is added.
                return (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_smart,  null, false);
            }
        }

        /**
         * Draws a seven-day grid for the week in its ListItem: day titles, a fare per day, and
         * rows of Shape icons, plus the week total. The summary is computed once per ListItem and
         * cached on it.
         */
        class WeekViewHolder extends BaseViewHolder implements ViewRecycler.Factory<Shape> {
            @BindView(R.id.mon_title_label) TextView monTitleLabel;
            @BindView(R.id.tue_title_label) TextView tueTitleLabel;
            @BindView(R.id.wed_title_label) TextView wedTitleLabel;
            @BindView(R.id.thu_title_label) TextView thuTitleLabel;
            @BindView(R.id.fri_title_label) TextView friTitleLabel;
            @BindView(R.id.sat_title_label) TextView satTitleLabel;
            @BindView(R.id.sun_title_label) TextView sunTitleLabel;

            @BindView(R.id.mon_label) TextView monLabel;
            @BindView(R.id.tue_label) TextView tueLabel;
            @BindView(R.id.wed_label) TextView wedLabel;
            @BindView(R.id.thu_label) TextView thuLabel;
            @BindView(R.id.fri_label) TextView friLabel;
            @BindView(R.id.sat_label) TextView satLabel;
            @BindView(R.id.sun_label) TextView sunLabel;

            @BindView(R.id.mon_icons) LinearLayout monIconPanel;
            @BindView(R.id.tue_icons) LinearLayout tueIconPanel;
            @BindView(R.id.wed_icons) LinearLayout wedIconPanel;
            @BindView(R.id.thu_icons) LinearLayout thuIconPanel;
            @BindView(R.id.fri_icons) LinearLayout friIconPanel;
            @BindView(R.id.sat_icons) LinearLayout satIconPanel;
            @BindView(R.id.sun_icons) LinearLayout sunIconPanel;

            @BindView(R.id.total_label) TextView totalLabel;

            /**
             * Pool of Shape icons, built by create() below.
             */
            ViewRecycler<Shape> viewRecycler = new ViewRecycler<>(this);

            public WeekViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            /**
             * Takes a Shape from the pool and sizes it dp square with a 3dp gap on its left.
             * Colours and text are set on every call, because a pooled Shape may still carry an
             * earlier day's values.
             */
            private Shape createDayIcon(WeekViewHolder holder, float dp, int fore, int back, String text) {
                Shape icon = holder.viewRecycler.obtain();

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(dpToPx(dp), dpToPx(dp));
                layout.setMargins(dpToPx(3), 0, 0, 0);
                icon.setLayoutParams(layout);
                icon.setBackgroundColor(back);
                icon.setForegroundColor(fore);
                icon.setText(text);

                return icon;
            }

            private void bindDay(WeekViewHolder holder, TextView label, LinearLayout container, int day, WeeklySummary weeklySummary, boolean animate) {
                // The label is blank when getDailyPeakTrips(day) is 0. Otherwise it shows the
                // day's fare, so 7.2 shows as 7.20.
                if (weeklySummary.getDailyPeakTrips(day) == 0) {
                    label.setText("");
                } else {
                    label.setText(weeklySummary.getDailyFare(day).setScale(2).toPlainString());
                }

                if (weeklySummary.getDailyTrips(day) > 0) {
                    for (int i = weeklySummary.getDailyTrips(day); i <= weeklySummary.getDailyTransfers(day); i++) {
                        Shape tripCount;

                        // More than 8 trips
                        if (i > 8) {
                            // Numbers above 8 use dark text on soft yellow; smaller numbers use
                            // white on green.
                            tripCount = createDayIcon(holder, 22, getResources().getColor(R.color.dark_gray), getResources().getColor(R.color.soft_yellow), Integer.toString(i));
                        } else {
                            tripCount = createDayIcon(holder, 22, getResources().getColor(R.color.white), getResources().getColor(R.color.green), Integer.toString(i));
                        }

                        container.addView(tripCount);

                        if (animate) {
                            tripCount.animateIn();
                        }
                    }
                }

                // Default fares
                for (int i = 0; i < weeklySummary.getDailyFareCents(day); i++) {
                    Shape tripCount = createDayIcon(holder, 22, getResources().getColor(R.color.black), getResources().getColor(R.color.gray), "D");

                    container.addView(tripCount);

                    if (animate) {
                        tripCount.animateIn();
                    }
                }

                // Free trips
                for (int i = 0; i < weeklySummary.getDailyFreeTrips(day); i++) {
                    Shape tripCount = createDayIcon(holder, 22, getResources().getColor(R.color.dark_gray), getResources().getColor(R.color.lime_green), "+");

                    container.addView(tripCount);

                    if (animate) {
                        tripCount.animateIn();
                    }
                }
            }

            /**
             * Does nothing while card is null. Otherwise it titles each day with its day of month,
             * then fills days 0 to 6, Monday to Sunday, and the total.
             */
            private void bindWeek(View view, WeeklySummary weeklySummary, boolean animate) {
                if (card == null) return;

                LocalDateTime weekStart = weeklySummary.getWeekStart().toLocalDateTime();
                monTitleLabel.setText("Mon " + weekStart.getDayOfMonth());
                // plus(Days) rolls across month ends. For example, a Monday on the 30th of a
                // 30-day month gives "Tue 1".
                tueTitleLabel.setText("Tue " + weekStart.plus(Days.days(1)).getDayOfMonth());
                wedTitleLabel.setText("Wed " + weekStart.plus(Days.days(2)).getDayOfMonth());
                thuTitleLabel.setText("Thu " + weekStart.plus(Days.days(3)).getDayOfMonth());
                friTitleLabel.setText("Fri " + weekStart.plus(Days.days(4)).getDayOfMonth());
                satTitleLabel.setText("Sat " + weekStart.plus(Days.days(5)).getDayOfMonth());
                sunTitleLabel.setText("Sun " + weekStart.plus(Days.days(6)).getDayOfMonth());

                viewRecycler.recycleAll();

                bindDay(this, monLabel, monIconPanel, 0, weeklySummary, animate);
                bindDay(this, tueLabel, tueIconPanel, 1, weeklySummary, animate);
                bindDay(this, wedLabel, wedIconPanel, 2, weeklySummary, animate);
                bindDay(this, thuLabel, thuIconPanel, 3, weeklySummary, animate);
                bindDay(this, friLabel, friIconPanel, 4, weeklySummary, animate);
                bindDay(this, satLabel, satIconPanel, 5, weeklySummary, animate);
                bindDay(this, sunLabel, sunIconPanel, 6, weeklySummary, animate);

                totalLabel.setText(weeklySummary.getWeeklyTotal().setScale(2).toPlainString());
            }

            @Override
            public void bind(ListItem item) {
                // Access cached summaries for speed
                WeeklySummary weeklySummary = item.weekSummary;
                if (weeklySummary == null) {
                    // Computed from the week's Monday in item.date and the adapter's trips. It is
                    // then stored on the item, so rebinding after a scroll skips the work until
                    // buildItems makes new items.
                    weeklySummary = cardService.calculateSummary(card.getId(), item.date, trips);
                    item.weekSummary = weeklySummary;
                }

                // Plain binds never animate the icons, since animate is passed as false.
                bindWeek(itemView, weeklySummary, false);
            }

            @Override
            public Shape create() {
                // Icons are built in code with the adapter's context rather than inflated.
                return new Shape(context);
            }
        }

        /**
         * Prefixes "Today, " when the heading's local calendar day equals today's. The pattern
         * gives a short weekday, day number, short month and four-digit year.
         */
        class DayHeadingViewHolder extends BaseViewHolder {
            public DayHeadingViewHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ListItem item) {
                // The label is looked up on every bind, because this holder keeps no bound field
                // for it.
                TextView label = (TextView) itemView.findViewById(R.id.heading_label);

                LocalDateTime todayDate = LocalDateTime.now();
                LocalDateTime itemDate = item.date.toLocalDateTime();

                if (itemDate.getDayOfMonth() == todayDate.getDayOfMonth() && itemDate.getMonthOfYear() == todayDate.getMonthOfYear() && itemDate.getYear() == todayDate.getYear()) {
                    label.setText("Today, " + itemDate.toString("E, d MMM yyyy"));
                } else {
                    label.setText(itemDate.toString("E, d MMM yyyy"));
                }
            }
        }

        /**
         * A trip row with a compact summary panel and an expanded details panel. A click flips the
         * ListItem's expanded flag and animates between the two panels.
         */
        class TripViewHolder extends BaseViewHolder implements View.OnClickListener {
            @BindView(R.id.content) View content;
            @BindView(R.id.summary_panel) View summaryPanel;
            @BindView(R.id.time_label) TextView timeLabel;
            @BindView(R.id.from_label) TextView fromLabel;
            @BindView(R.id.to_label) TextView toLabel;
            @BindView(R.id.price_label) TextView fareLabel;
            @BindView(R.id.price_type_label) TextView fareTypeLabel;
            @BindView(R.id.circle) Shape circle;
            @BindView(R.id.line) Shape line;

            @BindView(R.id.more_content) View moreContent;
            @BindView(R.id.more_time_label) TextView moreTimeLabel;
            @BindView(R.id.more_from_label) TextView moreFromLabel;
            @BindView(R.id.more_to_label) TextView moreToLabel;
            @BindView(R.id.more_price_label) TextView morePriceLabel;
            @BindView(R.id.more_price_type_label) TextView moreFareTypeLabel;
            @BindView(R.id.more_full_price_label) TextView moreFullPriceLabel;
            @BindView(R.id.more_transaction_label) TextView moreTransactionLabel;
            @BindView(R.id.more_journey_label) TextView moreJourneyLabel;
            @BindView(R.id.more_mode_label) TextView moreModeLabel;

            /**
             * The last bound ListItem, read by onClick and animateExpand. The expanded state
             * therefore follows the row model, not the recycled holder.
             */
            private ListItem item;

            public TripViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                // The whole row is the click target.
                view.setOnClickListener(this);
            }

            /**
             * The circle is shown only when the trip has a kind. It holds the journey number, "D"
             * for a Default fare product, or a blank, plus a corner letter and colour by mode,
             * with "?" for other kinds. Without a kind the circle is INVISIBLE, which keeps its
             * space so that rows stay aligned.
             */
            private void bindLine(ListItem listItem, Transaction transaction, TripViewHolder holder) {
                // Both texts are cleared first, because the holder may still carry a previous
                // trip's values.
                holder.circle.setText("");
                holder.circle.setText2(null);

                if (!TextUtils.isEmpty(transaction.getKind())) {
                    {
                        holder.circle.setBackgroundColor(getResources().getColor(R.color.gray));

                        if (transaction.getJourneyNumber() != 0) {
                            holder.circle.setText(Integer.toString(transaction.getJourneyNumber()));
                        }
                        else {
                            if (transaction.getProduct().equals("Default fare")) {
                                holder.circle.setText("D");
                            }
                            else {
                                holder.circle.setText(" ");
                            }
                        }

                        if (TextUtils.equals(transaction.getKind(), "train")) {
                            holder.circle.setText2("T");
                            holder.circle.setText2backgroundColor(getResources().getColor(R.color.transport_orange));
                        }
                        else if (TextUtils.equals(transaction.getKind(), "bus")) {
                            holder.circle.setText2("B");
                            holder.circle.setText2backgroundColor(getResources().getColor(R.color.transport_blue));
                        }
                        else if (TextUtils.equals(transaction.getKind(), "ferry")) {
                            holder.circle.setText2("F");
                            holder.circle.setText2backgroundColor(getResources().getColor(R.color.transport_green));
                        }
                        else if (TextUtils.equals(transaction.getKind(), "light rail")) {
                            holder.circle.setText2("L");
                            holder.circle.setText2backgroundColor(getResources().getColor(R.color.transport_red));
                        }
                        else {
                            holder.circle.setText2("?");
                        }
                        holder.circle.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    holder.circle.setVisibility(View.INVISIBLE);
                }

                holder.line.setBackgroundColor(getResources().getColor(R.color.gray));
                // The vertical connector to neighbouring linked trips, taken from buildItems'
                // lineTop and lineBottom flags.
                holder.line.setLineTop(listItem.lineTop);
                holder.line.setLineBottom(listItem.lineBottom);
            }

            private void bindSummary(Transaction transaction, TripViewHolder holder) {
                // 12-hour clock with AM/PM, e.g. 07:45PM.
                holder.timeLabel.setText(transaction.getTime().toString("hh:mma"));

                // Without a station, the label fills the first line and the second line is removed
                // from layout. With a station, the route and the station are shown.
                if (TextUtils.isEmpty(transaction.getStation())) {
                    holder.fromLabel.setText(transaction.getLabel());
                    holder.toLabel.setText("");
                    holder.toLabel.setVisibility(View.GONE);
                } else {
                    holder.fromLabel.setText(transaction.getRoute());
                    holder.toLabel.setText(transaction.getStation());
                    holder.toLabel.setVisibility(View.VISIBLE);
                }

                // Positive amounts get "+ ", while zero and negative amounts get "- " with the
                // absolute value. For example, -350 cents shows "- 3.50" and 0 shows "- 0.00".
                if (transaction.getBalanceCents() > 0) {
                    holder.fareLabel.setText("+ " + new BigDecimal(transaction.getBalanceCents()).divide(new BigDecimal(100)).setScale(2).toString());
                } else {
                    holder.fareLabel.setText("- " + new BigDecimal(transaction.getBalanceCents()).abs().divide(new BigDecimal(100)).setScale(2).toString());
                }

                holder.fareTypeLabel.setText(transaction.getProduct());
            }

            private void bindDetails(Transaction transaction, TripViewHolder holder) {
                // The details show the transaction sequence and the journey number as plain
                // integers.
                holder.moreTransactionLabel.setText(Integer.toString(transaction.getSequence()));
                holder.moreJourneyLabel.setText(Integer.toString(transaction.getJourneyNumber()));

                // Mode names match the same kind strings as bindLine; any other kind leaves the
                // field empty.
                if (TextUtils.equals(transaction.getKind(), "train")) {
                    holder.moreModeLabel.setText("Train");
                }
                else if (TextUtils.equals(transaction.getKind(), "bus")) {
                    holder.moreModeLabel.setText("Bus");
                }
                else if (TextUtils.equals(transaction.getKind(), "ferry")) {
                    holder.moreModeLabel.setText("Ferry");
                }
                else if (TextUtils.equals(transaction.getKind(), "light rail")) {
                    holder.moreModeLabel.setText("Light Rail");
                }
                else {
                    holder.moreModeLabel.setText("");
                }

                holder.moreTimeLabel.setText(transaction.getTime().toString("hh:mma dd-MM-yyyy"));

                if (TextUtils.isEmpty(transaction.getStation())) {
                    holder.moreFromLabel.setText(transaction.getLabel());
                    holder.moreToLabel.setText("");
                    holder.moreToLabel.setVisibility(View.GONE);
                } else {
                    holder.moreFromLabel.setText(transaction.getRoute());
                    holder.moreToLabel.setText(transaction.getStation());
                    holder.moreToLabel.setVisibility(View.VISIBLE);
                }

                if (transaction.getBalanceCents() > 0) {
                    holder.morePriceLabel.setText("+ $" + new BigDecimal(transaction.getBalanceCents()).divide(new BigDecimal(100)).setScale(2).toString());
                } else {
                    holder.morePriceLabel.setText("- $" + new BigDecimal(transaction.getBalanceCents()).abs().divide(new BigDecimal(100)).setScale(2).toString());
                }

                // The absolute value of getBalanceCents() minus getIndex(), shown in dollars. For
                // example, -350 and 50 give $4.00.
                holder.moreFullPriceLabel.setText("$" + new BigDecimal(transaction.getBalanceCents() - transaction.getIndex()).abs().divide(new BigDecimal(100)).setScale(2).toString());

                holder.moreFareTypeLabel.setText(transaction.getProduct());
            }

            /**
             * Chooses the summary or the details panel from listItem.expanded and fills only the
             * one it shows.
             */
            @Override
            public void bind(ListItem listItem) {
                this.item = listItem;
                // This is the adapter's trips list, so the index must come from the latest
                // buildItems.
                Transaction transaction = trips.get(listItem.index);

                moreContent.setVisibility(listItem.expanded ? View.VISIBLE : View.GONE);
                // Alpha is reset to 1, because animateExpand fades both panels and a recycled
                // holder may still carry a faded value.
                moreContent.setAlpha(1.0f);
                content.setVisibility(listItem.expanded ? View.GONE : View.VISIBLE);
                content.setAlpha(1.0f);
                summaryPanel.setBackgroundColor(listItem.expanded ? summaryPanel.getContext().getResources().getColor(R.color.background_light_highlight) : summaryPanel.getContext().getResources().getColor(R.color.transparent));

                if (!listItem.expanded) {
                    bindSummary(transaction, this);
                } else {
                    bindDetails(transaction, this);
                }

                bindLine(listItem, transaction, this);

                // Show trips not seen yet in bold
                if (lastSeenTransactionId < transaction.getSequence()) {
                    TextViewCompat.setTextAppearance(timeLabel, R.style.ItemTripBoldTextStyle);
                    TextViewCompat.setTextAppearance(toLabel, R.style.ItemTripBoldTextStyle);
                    TextViewCompat.setTextAppearance(fromLabel, R.style.ItemTripBoldTextStyle);
                } else {
                    TextViewCompat.setTextAppearance(timeLabel, R.style.ItemTripTextStyle);
                    TextViewCompat.setTextAppearance(toLabel, R.style.ItemTripTextStyle);
                    TextViewCompat.setTextAppearance(fromLabel, R.style.ItemTripTextStyle);
                }
            }

            /**
             * Measures the row before and after switching panels, then animates its height between
             * the two over 300 ms while crossfading the panels.
             */
            public void animateExpand(final View view, final boolean expand) {
                view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final int startHeight = view.getMeasuredHeight();
                // Pins the current height so the row does not jump when bind(item) below changes
                // its content.
                view.getLayoutParams().height = startHeight;

                // Rebinds with the already flipped expanded flag, which fills the panel about to
                // be shown.
                bind(item);

                // Expanding shows moreContent and hides content; collapsing does the reverse.
                final View showing = expand ? moreContent : content;
                final View hiding = expand ? content : moreContent;

                showing.setVisibility(View.VISIBLE);
                hiding.setVisibility(View.GONE);

                view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // This is the height with only the target panel visible. Both panels are then made
                // visible again so they can crossfade.
                final int endHeight = view.getMeasuredHeight();

                showing.setVisibility(View.VISIBLE);
                hiding.setVisibility(View.VISIBLE);

                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Treats an interpolated time at or above 0.999 as the last frame.
                        boolean completing = interpolatedTime >= 0.999;

                        if (completing) {
                            // The outgoing panel leaves layout only on the last frame; until then
                            // both panels stay visible.
                            hiding.setVisibility(View.GONE);
                        }

                        showing.setAlpha(interpolatedTime);
                        hiding.setAlpha(1.0f - interpolatedTime);

                        if (completing) {
                            View summaryPanel = TripViewHolder.this.summaryPanel;
                            summaryPanel.setBackgroundColor(expand ? summaryPanel.getContext().getResources().getColor(R.color.background_light_highlight) : summaryPanel.getContext().getResources().getColor(R.color.transparent));
                        }

                        ViewGroup.LayoutParams params = view.getLayoutParams();

                        if (completing) {
                            // On the last frame the fixed height is released to WRAP_CONTENT, so
                            // later content changes resize the row.
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            // The height moves linearly between the measured heights. For example,
                            // going from 72 to 200 px, time 0.5 gives 136.
                            params.height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
                        }

                        view.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        // Reports that this animation changes the view's bounds.
                        return true;
                    }
                };

                animation.setDuration(300);
                view.startAnimation(animation);
            }

            @Override
            public void onClick(View v) {
                // The flag lives on the ListItem; the animation runs on the clicked row view.
                item.expanded = !item.expanded;
                animateExpand(v, item.expanded);
            }
        }

        /**
         * Stores itself as the item view's tag, which updateTopInfo uses to find the top row's
         * holder. The empty bind serves MISSING_ROW.
         */
        class BaseViewHolder extends RecyclerView.ViewHolder {
            public BaseViewHolder(View view) {
                super(view);
                view.setTag(this);
            }

            public void bind(ListItem item) {
            }
        }
    }

}
