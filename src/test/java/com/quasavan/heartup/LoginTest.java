/*
 * Robolectric tests of the login flow. They cover registering and then logging in, the launcher's
 * choice between Login and MainActivity based on the stored session flag, and the messages for
 * empty fields, an already registered email and a wrong password. TestApp's static helpers create
 * the users and fill in the fields.
 */
package com.quasavan.heartup;

import static com.quasavan.heartup.TestApp.nextStarted;
import static com.quasavan.heartup.TestApp.text;
import static com.quasavan.heartup.TestApp.type;
import static com.quasavan.heartup.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import com.quasavan.heartup.app.login_activities.Login;
import com.quasavan.heartup.app.login_activities.Register;
import com.quasavan.heartup.app.main_activity.MainActivity;
import com.quasavan.heartup.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Reads the same preferences file the activities use, so the test can check and set the flag
     * they see.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Test
    public void registerThenLogInOpensMainWithTheUserInTheHeader() throws Exception {
        // nanoTime gives each run a new email, so the server does not refuse the registration as a
        // duplicate.
        String email = "ada" + System.nanoTime() + "@example.com";
        MainActivity main = TestApp.registerAndLogIn("Ada", email);

        assertTrue(session.isLoggedIn());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // No last name is passed here, so the Lovelace in the header comes from within
        // registerAndLogIn.
        assertEquals("Ada Lovelace", text(header.findViewById(R.id.user_name)));
        assertEquals(email, text(header.findViewById(R.id.user_email)));
        // a new user's sex is empty: the man icon
        ImageView logo = header.findViewById(R.id.user_logo);
        assertEquals(R.drawable.man, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startOpensLoginOrGoesOnWhenLoggedIn() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quasavan.heartup");
        // setup runs the activity through onCreate, onStart and onResume; with no session Login
        // stays open.
        Login login = Robolectric.buildActivity(Login.class, launcher).setup().get();
        assertFalse(login.isFinishing());
        login.findViewById(R.id.btn_link_to_register).performClick();
        // Clicking the register link must start Register next.
        nextStarted(login, Register.class);

        // With the flag set, a second Login finishes in onCreate and forwards to MainActivity.
        session.setLogin(true);
        Login again = Robolectric.buildActivity(Login.class, launcher).setup().get();
        assertTrue(again.isFinishing());
        nextStarted(again, MainActivity.class);
    }

    @Test
    public void emptyFieldsTakenEmailAndWrongPasswordShowAMessageAndStay() throws Exception {
        TestApp.startServer();
        String email = "alan" + System.nanoTime() + "@example.com";
        // An empty last name fails the check in Register before any request, so no progress dialog
        // is ever created.
        TestApp.register("Alan", "", email);
        assertEquals("Please enter your details!", ShadowToast.getTextOfLatestToast());
        assertNull("nothing is sent", ShadowProgressDialog.getLatestDialog());

        // The first registration succeeds, which finishes that Register; the test goes on only
        // once it has.
        waitFor(TestApp.register("Alan", "Turing", email)::isFinishing);
        // The same email a second time is refused by the server, and this activity stays open.
        Register twice = TestApp.register("Alan", "Turing", email);
        waitFor(() -> ("User already exists with " + email).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.email, email);
        login.findViewById(R.id.btn_login).performClick();
        // Only the email is typed, so the empty password blocks the request.
        assertEquals("Please enter the credentials!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Login credentials are wrong. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves the session flag false.
        assertFalse(session.isLoggedIn());
    }
}
