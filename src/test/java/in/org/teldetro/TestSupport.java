package in.org.teldetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import in.org.teldetro.util.Constants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;

//what the tests share: the local backend at Constants.BASE_URL, waiting for its answers, the click lock
public class TestSupport {

    //a local server where the app's base URL points (the pom sets nof.server to a loopback port)
    public static MockWebServer startServer() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(Constants.BASE_URL).getPort());
        return server;
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    //runs the main looper until the condition holds, as the answers arrive there from other threads
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    //lets the screens' 2-second click lock run out
    public static void passClickLock() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }
}
