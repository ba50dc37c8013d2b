package com.syreria.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.syreria.business.activity.LoginActivity;
import com.syreria.business.activity.MainActivity;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.MerchantServer;

/**
 * Each test gets a freshly seeded stub server on the port that merchant.url names (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";

    protected MerchantServer server;

    @Before
    public void startServer() throws Exception {
        int port = Integer.parseInt(System.getProperty("merchant.url").replaceAll(".*:", ""));
        server = new MerchantServer(port, Paths.get("stubs/server/files").toAbsolutePath());
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Runs the main looper until done holds, as replies from the server land on it. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks, but not sooner than xUtils takes a second click (300 ms after the one before). */
    protected static void click(Activity activity, int id) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
    }

    /** The next activity that this one started, checked to be of that class. */
    protected static Intent started(Activity activity, Class<? extends Activity> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the view that opens another screen, and starts that screen. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Fills in LoginActivity and presses login. */
    protected static LoginActivity tryLogin(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    /** Signs in through LoginActivity and returns the MainActivity it opens. */
    protected static MainActivity signIn(String password) {
        LoginActivity login = tryLogin(PHONE, password);
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
    }
}
