package com.quasavan.heartup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.quasavan.heartup.app.login_activities.Login;
import com.quasavan.heartup.app.login_activities.Register;
import com.quasavan.heartup.app.main_activity.MainActivity;
import com.quasavan.heartup.helper.SQLiteHandler;
import com.quasavan.heartup.helper.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.HeartUpServer;

/** Test support: the server stand-in, the main looper, and the app's screens used as a user would. */
final class TestApp {
    static HttpServer server;

    /** Starts the stand-in once and points EndPoints at it: call it before anything posts. */
    static synchronized void startServer() throws IOException {
        if (server == null) {
            server = HeartUpServer.start(0);
            System.setProperty("heartup.server", "http://localhost:" + server.getAddress().getPort() + "/");
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds: Volley answers from its own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        for (idle(); !done.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(10);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Fills Register's form, with the password "secret", and taps its button. */
    static Register register(String firstName, String lastName, String email) {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.firstname, firstName);
        type(register, R.id.lastname, lastName);
        type(register, R.id.email, email);
        type(register, R.id.password, "secret");
        register.findViewById(R.id.btn_register).performClick();
        return register;
    }

    /** Registers, logs in through the Login that Register returns to, and starts what Login starts. */
    static MainActivity registerAndLogIn(String firstName, String email) throws Exception {
        startServer();
        Register register = register(firstName, "Lovelace", email);
        waitFor(register::isFinishing);
        assertEquals("User successfully registered. Try login now!", ShadowToast.getTextOfLatestToast());

        Login login = Robolectric.buildActivity(Login.class, nextStarted(register, Login.class)).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login, MainActivity.class)).setup().get();
    }

    /** Stores a user and sets the session, as an earlier log in left them. */
    static void loggedIn(String userId, String sex) {
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        db.addUser(userId, "Grace", "Hopper", "grace@example.com", "uid" + userId, "2026-01-01 10:00:00");
        db.addUserPHR(userId, "40", sex, "170", "60", "Arlington", "none", "none", "none", "none");
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    }

    /** Picks a drawer item as a tap on it does, and swaps the section at once. */
    static void openSection(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    private TestApp() {
    }
}
