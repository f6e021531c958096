/*
 * Shows the welcome screen: HTML text from a raw resource and a button that opens the login dialog
 * through the host activity. While resumed it listens on the event bus, switching the button
 * between a waiting and a ready state on service-status events, and when a journey group with
 * entries arrives it tells the host to select the first one. Bindings made in onCreateView are
 * released in onDestroyView.
 */
package com.obrevex.opalsense.app.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.activity.MainActivity;
import com.obrevex.opalsense.app.model.JourneyGroup;
import com.obrevex.opalsense.app.model.ServiceError;
import com.obrevex.opalsense.app.utility.SnackbarUtils;
import com.obrevex.opalsense.app.utility.StreamUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

public class WelcomeFragment extends AppFragment {
	private static final Logger LOG = LoggerFactory.getLogger("WelcomeFragment");
	
	@BindView(R.id.long_text) TextView longText;
	
	@BindView(R.id.login_button) Button loginButton;
	
	private Unbinder unbinder;
	
	public static WelcomeFragment newInstance() {
		WelcomeFragment instance = new WelcomeFragment();
		
		Bundle arguments = new Bundle();
		
		instance.setArguments(arguments);
		
		return instance;
	}
	
	@Override
	protected void injectDependencies() {
		getAppActivity().getComponent().injectWelcomeFragment(this);
	}
	
	@Subscribe
	public void dataStatusRefreshed(ServiceError event) {
		// Error code 2 puts the button in a disabled please-wait state; every other code, such as
		// 0 or 5, re-enables it with the get-started label.
		if (event.getErrorCode() == 2) {
			this.loginButton.setEnabled(false);
			this.loginButton.setText(R.string.please_wait);
		} else {
			this.loginButton.setEnabled(true);
			this.loginButton.setText(R.string.get_started);
		}
		
		String message = event.getMessage();
		
		// A null message changes only the button; any other message is also shown in a snackbar.
		if (message != null) {
			SnackbarUtils.show(getActivity(), message);
		}
	}
	
	public void onLoginClicked(View view) {
		getAppActivity().showLoginDialog(null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getArguments();
		
		// The screen view is only sent once the host reports it is created.
		if (getAppActivity().isCreated()) {
			getAppActivity().getTracker().setScreenName("Welcome");
			getAppActivity().getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome, container, false);
		
		unbinder = ButterKnife.bind(this, view);
		
		String html = "";
		
		// If reading fails, the error is logged and the text gets the initial html value, so the
		// screen still shows.
		try {
			InputStream stream = getResources().openRawResource(R.raw.welcome);
			html = StreamUtils.readString(stream);
			stream.close();
		} catch (IOException exception) {
			LOG.error("welcome.html error", exception);
		}
		
		longText.setText(Html.fromHtml(html));
		
		loginButton.setOnClickListener(this::onLoginClicked);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		unbinder.unbind();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Subscribe
	public void opalCardUpdated(JourneyGroup cards) {
		// A null array and an empty one are both ignored; otherwise the host, which must be a
		// MainActivity or the cast throws, gets the id of the first journey in the array.
		if (cards.getJourneys() != null && cards.getJourneys().length > 0) {
			long selectedId = cards.getJourneys()[0].getId();
			
			// Select the first received card.
			((MainActivity)getActivity()).onCardSelected(selectedId);
		}
	}
}
