package com.obrevex.opalsense.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.JourneyGroup;
import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends AppFragment {
	/**
	 * Fragments send information (callbacks) to the
	 * host activity by calling methods in this interface.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onCardSelected(long cardId);
		
		/**
		 * Called from onCreateView when the loaded list is empty, so there is no card to select.
		 */
		void onNoCardAvailable();
	}
	
	/**
	 * Lists saved journeys in the drawer. Each row shows the name, balance, number and card
	 * type. The row id is the journey id, so it can be compared with selectedCardId.
	 */
	static class CardListAdapter extends BaseAdapter {
		static class ViewHolder {
			@BindView(R.id.card_name_label) TextView cardNameLabel;
			@BindView(R.id.balance_label) TextView balanceLabel;
			@BindView(R.id.type_label) TextView typeLabel;
			@BindView(R.id.number_label) TextView numberLabel;
			
			public ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}
		
		private List<Journey> cards = new ArrayList<>();
		
		private LayoutInflater inflater;
		
		public CardListAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Keeps the given list itself, not a copy, and then redraws the rows.
		 */
		public void setCards(List<Journey> cards) {
			this.cards = cards;
			
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return cards.size();
		}
		
		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Returns the journey id rather than the position, so a reloaded list still yields the
			// same ids.
			return cards.get(position).getId();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A recycled row already carries its ViewHolder in its tag, so the label lookups run
			// only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_card, parent, false);
				holder = new ViewHolder(convertView);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Journey model = (Journey)getItem(position);
			
			holder.cardNameLabel.setText(model.getName());
			// The balance must have at most two decimal places. 4.5 shows as "$4.50", but 4.505
			// makes setScale throw ArithmeticException because no rounding mode is given.
			holder.balanceLabel.setText("$" + model.getBalance().setScale(2).toString());
			holder.numberLabel.setText(model.getNumber());
			holder.typeLabel.setText(model.getCardType());
			
			return convertView;
		}
	}
	
	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks callbacks;
	
	/**
	 * Ties the drawer to the toolbar's navigation button.
	 */
	private ActionBarDrawerToggle drawerToggle;
	
	/**
	 * Represents a interactive listview for card selection.
	 */
	private ListView cardList;
	
	/**
	 * The drawer view in the activity.
	 */
	private View drawerView;
	
	/**
	 * Drawer container.
	 */
	private DrawerLayout drawerLayout;
	
	/**
	 * Whether the user has learned to open the drawer manually.
	 */
	private boolean learned;
	
	/**
	 * Whether the fragment was restored from a saved instance state.
	 */
	private boolean restored;
	
	/**
	 * Card number passed in the launching intent.
	 */
	private String cardNumber;
	
	/** List of saved cards. */
	private List<Journey> cards;
	
	/** The id of the selected card. */
	private long selectedCardId = 0;
	
	UserPreferences preferences;
	DataService cardRepository;
	
	@Override
	protected void injectDependencies() {
		getAppActivity().getComponent().injectNavigationDrawerFragment(this);
	}
	
	/**
	 * Retrieve drawer fragment state.
	 */
	public boolean isDrawerOpen() {
		// False before setUp has run, because drawerLayout is still null then.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}
	
	/**
	 * Sets up the drawer and its toggle.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		// Must be called once the fragment is attached, because the drawer view is looked up in
		// the host activity by id.
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		this.drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				
				// The drawer can open or close after the fragment was removed, and getActivity()
				// would then return null.
				if (!isAdded()) {
					return;
				}
				
				// Only the first open writes the flag, so from then on cardsUpdated skips its
				// drawer call.
				if (!learned) {
					// The user has opened the drawer, so it is no longer opened automatically.
					learned = true;
					
					// Persist it.
					preferences.putBooleanPref("navigation_drawer_learned", learned);
				}
				
				getActivity().invalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				
				if (!isAdded()) {
					return;
				}
				
				getActivity().invalidateOptionsMenu();
			}
		};
		
		// Defer code dependent on restoration of previous instance state.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				NavigationDrawerFragment.this.drawerToggle.syncState();
			}
		});
		
		this.drawerLayout.setDrawerListener(this.drawerToggle);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Fails at attach time with a clear message if the host does not implement the callbacks.
		try {
			callbacks = (NavigationDrawerCallbacks)activity;
		} catch (ClassCastException exception) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// drawerToggle is created in setUp, so setUp must have run before a configuration change
		// reaches this fragment.
		super.onConfigurationChanged(newConfig);
		
		// Forward the new configuration the drawer toggle component.
		this.drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// super.onCreate runs injectDependencies, which must happen before the preference reads
		// below.
		Intent intent = getActivity().getIntent();
		
		this.learned = preferences.getBooleanPref("navigation_drawer_learned", false);
		
		// A card number from the intent takes priority over the stored selection in onCreateView.
		this.cardNumber = intent.getStringExtra("CARD_NUMBER");
		
		// -1 means no card was selected before.
		this.selectedCardId = preferences.getLongPref("selected_card_id", -1);
		
		// This class only ever sets the flag and never clears it. Once it is set, cardsUpdated
		// skips its drawer call.
		if (savedInstanceState != null) {
			this.restored = true;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		
		cardList = (ListView)view.findViewById(R.id.list);
		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCard(position);
			}
		});
		
		this.cards = this.cardRepository.loadCards();
		
		cardList.setAdapter(new CardListAdapter(getActivity()));
		
		((CardListAdapter)cardList.getAdapter()).setCards(this.cards);
		
		int indexOfSelected = -1;
		
		int i = 0;
		
		// Falls back to the first card when nothing matches. An empty list keeps -1, and the host
		// is told no card is available.
		if (this.cards.size() > 0) {
			indexOfSelected = 0;
		}
		
		// The loop does not break, so the last match wins. With no card number, ids 5, 7, 9 and
		// stored id 7, the index is 1. A stored id of 3 matches nothing, so the index stays 0.
		// When a card number is given, rows are matched on their number instead.
		for (; i < this.cards.size(); i++) {
			if (TextUtils.isEmpty(cardNumber) && this.cards.get(i).getId() == this.selectedCardId) {
				indexOfSelected = i;
			}
			
			if (!TextUtils.isEmpty(cardNumber) && this.cards.get(i).getNumber().equals(this.cardNumber)) {
				indexOfSelected = i;
			}
		}
		
		// Callbacks were set in onAttach, which runs before this, so selectCard can notify the
		// host.
		if (indexOfSelected != -1) {
			// Send the event as if the item was selected in the list.
			cardList.setItemChecked(indexOfSelected, true);
			
			selectCard(indexOfSelected);
		} else {
			callbacks.onNoCardAvailable();
		}
		
		return view;
	}
	
	/**
	 * Handle detaching.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		
		callbacks = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Selects the card at the given position, closes the drawer and notifies the host.
	 */
	private void selectCard(int position) {
		// A position past the end selects nothing. The checked row still moves and the previous id
		// is stored again, but the host is not notified.
		Journey card = null;
		
		if (position < cards.size()) {
			card = cards.get(position);
			
			this.selectedCardId = card.getId();
		}
		
		// Both views are null until onCreateView and setUp have run.
		if (cardList != null) {
			cardList.setItemChecked(position, true);
		}
		
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
		
		// callbacks is null after onDetach.
		if (callbacks != null && card != null) {
			callbacks.onCardSelected(card.getId());
		}
		
		preferences.putLongPref("selected_card_id", this.selectedCardId);
	}
	
	/**
	 * Reloads from the repository instead of using the event's journeys. The event only decides
	 * the drawer call below. cardList is dereferenced, so this may only run while the view exists.
	 */
	@Subscribe
	public void cardsUpdated(JourneyGroup cards) {
		this.cards = this.cardRepository.loadCards();
		
		((CardListAdapter)cardList.getAdapter()).setCards(this.cards);
		
		// The drawer call is made only when journeys arrived, the user never opened the drawer,
		// and the fragment was not restored.
		if (cards.getJourneys() != null && cards.getJourneys().length > 0 && !learned && !restored) {
			drawerLayout.openDrawer(drawerView);
		}
	}
}
