package in.org.teldetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import in.org.teldetro.activity.MainActivity;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

//what the tests share: the local backend at Constants.BASE_URL, waiting for its answers, the click lock, pickers and the drawer
public class TestSupport {

    //a local server where the app's base URL points (the pom sets nof.server to a loopback port)
    public static MockWebServer startServer() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MockWebServer server = new MockWebServer();
        // Binds to loopback on BASE_URL's port so the app's requests arrive here. Only one server
        // can hold that port at a time.
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(Constants.BASE_URL).getPort());
        return server;
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    //runs the main looper until the condition holds, as the answers arrive there from other threads
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10 seconds of wall time. After that the assertion fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            // Idling runs whatever other threads posted to the main looper. The 10 ms sleep gives
            // those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    //lets the screens' 2-second click lock run out
    public static void passClickLock() {
        // 2100 ms is just past the 2-second lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    //a JSON answer written with ' for "
    public static MockResponse answer(String body) {
        // Every ' becomes ", so {'a':'b'} is sent as {"a":"b"}. An apostrophe cannot appear inside
        // a value.
        return json(body.replace('\'', '"'));
    }

    //the given fields' values, by name, joined with spaces
    public static String values(JSONObject object, String names) {
        // optString gives "" for a missing field, so names "a b" on an object holding only b:2
        // yield " 2", not an error.
        return Arrays.stream(names.split(" ")).map(object::optString).collect(Collectors.joining(" "));
    }

    //the stored preferences' values, by key, joined with spaces
    public static String stored(String... keys) {
        // A key that was never stored shows as "-", keeping its place in the joined string.
        return Arrays.stream(keys).map(key -> SharedPreference.getSharedPreferenceString(RuntimeEnvironment.getApplication(), key, "-"))
                .collect(Collectors.joining(" "));
    }

    //clicks the field until its list opens (its items may still be loading), then picks the item shown as text
    public static void pick(AppCompatActivity screen, int field, String text) throws InterruptedException {
        pick(screen, screen.findViewById(field), text);
    }

    //the same for a field that is not in the screen's own layout, such as a dialog's
    public static void pick(AppCompatActivity screen, View field, String text) throws InterruptedException {
        // This may click the field several times. Each click that opens nothing is simply retried.
        ListView items = list(screen, field);
        for (int i = 0; i < items.getCount(); i++) {
            // Matched on toString, the text the list shows, which for SchoolData is the school
            // name.
            if (text.equals(items.getItemAtPosition(i).toString())) {
                // The item click runs the dialog's listener, which dismisses the dialog. Idling
                // lets the dismissal finish.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    //clicks the field until its list opens (its items may still be loading), and gives the list
    public static ListView list(AppCompatActivity screen, View field) throws InterruptedException {
        waitFor(() -> {
            field.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker dialogs are found by the tag they are shown with. The loop keeps clicking
            // until one is present.
            return screen.getSupportFragmentManager().findFragmentByTag("") != null;
        });
        // This is the dialog's own ListView, so its rows are the filtered adapter's items.
        return screen.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.list_items);
    }

    //clicks a view of the main screen and lets the drawer's slide finish
    public static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // 40 rounds of 20 ms give the slide 800 ms of clock.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) { //the frames Robolectric doesn't draw: the drawer's slide runs in computeScroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    //waitFor that also runs the clock: Picasso's dispatcher batches its results for 200 ms of it
    public static void waitRunningClock(BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            // Each round advances 50 ms, so four rounds pass Picasso's 200 ms batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }
}
