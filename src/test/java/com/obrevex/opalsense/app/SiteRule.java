package com.obrevex.opalsense.app;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.standin.OpalSite;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Runs the Opal website stand-in on a copy of stubs/site/opal-site.json and points the app at it,
 * and helps tests wait for the app's background work.
 */
public class SiteRule extends ExternalResource {
    public static final String USER = "commuter";
    public static final String PASSWORD = "secret123";

    public OpalSite site;
    public Path data;

    @Override
    protected void before() throws Throwable {
        data = Files.createTempFile("opal-site", ".json");
        // REPLACE_EXISTING is needed because createTempFile has already created the target file.
        // Copying keeps edits from editData away from the file under stubs.
        Files.copy(Paths.get("stubs/site/opal-site.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Started from the copy, so each test begins from the same data no matter what earlier
        // tests edited.
        site = OpalSite.start(data);
        // These properties are set for every test and cleared in after, so each test's rule
        // supplies its own server address.
        System.setProperty("opalsense.site", site.url());
        System.setProperty("opalsense.reports", site.reportUrl());
        // JobIntentService keeps the JobScheduler of the first test's application in a static map
        forgetJobEnqueuers();
    }

    private static void forgetJobEnqueuers() throws ReflectiveOperationException {
        // The map is reached by reflection on a private static field, so this depends on that
        // field name in the androidx library.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Override
    protected void after() {
        site.stop();
        System.clearProperty("opalsense.site");
        System.clearProperty("opalsense.reports");
    }

    /** A change to the data file; it may throw, as org.json's put does. */
    public interface Change {
        void apply(JSONObject json) throws Exception;
    }

    /** Changes the data file and hands it to the stand-in again. */
    public void editData(Change change) throws Exception {
        // The change is applied to the whole document and written back, then the OpalSite instance
        // reloads it, so later app requests see the edit.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        change.apply(json);
        Files.write(data, json.toString().getBytes(StandardCharsets.UTF_8));
        site.load(data);
    }

    /** Changes card {@code index} (0: "Work card", 1: the concession card), as editData does. */
    public void editCard(int index, Change change) throws Exception {
        // The path is accounts[0].cards[index]; an index outside that array throws JSONException
        // from getJSONObject.
        editData(json -> change.apply(json.getJSONArray("accounts").getJSONObject(0).getJSONArray("cards").getJSONObject(index)));
    }

    public static AppComponent app() {
        return ((OpalSenseApp) RuntimeEnvironment.getApplication()).getAppComponent();
    }

    /** Runs the main looper, a little time at a time, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is real elapsed time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the paused main looper's clock forward 50 ms and runs what is due, so
            // delayed posts, such as a 200 ms fragment swap, fire. The 20 ms sleep lets real
            // background threads make progress between polls.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting");
    }

    /** Runs DataService's refresh as the app does and waits for its result (null when it went well). */
    public static String refresh(boolean full) {
        AtomicReference<String> result = new AtomicReference<>();
        // A one-element array lets the lambda set the flag. The AtomicReference carries the result
        // from the callback's thread.
        boolean[] done = {false};
        app().getDataService().refreshInBackground(full, r -> {
            result.set(r);
            done[0] = true;
        });
        waitFor(() -> done[0]);
        // Runs any main-thread work the callback posted before the result is returned.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    /** Stores the stand-in's account as the app's login, as a good login does. */
    public static void saveLogin() {
        Credentials credentials = new Credentials();
        // The account's user name is stored as the card number and its password as the PIN.
        credentials.setCardNumber(USER);
        credentials.setPin(PASSWORD);
        app().getPreferences().saveCredentials(credentials);
    }

    /** Stores the stand-in's account as the app's login and refreshes, as a good login does. */
    public static void logInAndRefresh() {
        saveLogin();
        // A non-null result is the failure text, and it is put into the failure message.
        String result = refresh(false);
        if (result != null) {
            fail("Refresh failed: " + result);
        }
    }
}
