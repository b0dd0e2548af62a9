/*
 * Robolectric tests of MainActivity and its sections. They cover the drawer header and first
 * section for a stored user, drawer navigation and rotation, logging out, editing the PHR section
 * and the server's replies to that edit, and the body-index grid with its card spacing. Each test
 * first seeds a logged-in user, through TestApp.loggedIn or a real registration, then builds
 * MainActivity and acts on its views.
 */
package com.quasavan.heartup;

import static com.quasavan.heartup.TestApp.idle;
import static com.quasavan.heartup.TestApp.nextStarted;
import static com.quasavan.heartup.TestApp.openSection;
import static com.quasavan.heartup.TestApp.text;
import static com.quasavan.heartup.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quasavan.heartup.app.login_activities.Login;
import com.quasavan.heartup.app.main_activity.ConditionFragment;
import com.quasavan.heartup.app.main_activity.HeartUpFragment;
import com.quasavan.heartup.app.main_activity.IndexesFragment;
import com.quasavan.heartup.app.main_activity.MainActivity;
import com.quasavan.heartup.app.main_activity.PHRFragment;
import com.quasavan.heartup.app.other_activities.About;
import com.quasavan.heartup.helper.SQLiteHandler;
import com.quasavan.heartup.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.HeartUpServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Opens the same database MainActivity uses, so tests can read what it stored.
     */
    private final SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());

    @Test
    public void mainScreenShowsTheWomanIconForAFemaleRowHeartUpAndTheOptionsMenu() {
        // The second argument seeds the stored sex; a Female row must give the woman icon in the
        // header.
        TestApp.loggedIn("7", "Female");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        ImageView logo = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_logo);
        assertEquals(R.drawable.woman, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HeartUpFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle());
    }

    @Test
    public void drawerItemsSwapTheSectionThatARotationKeepsAboutOpensItsScreenAndBackClosesTheDrawer() {
        TestApp.loggedIn("7", "Male");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        // The three arrays are parallel: item i must show section i under title i.
        int[] items = {R.id.nav_conditions, R.id.nav_phr, R.id.nav_indexes, R.id.nav_heartup};
        Class<?>[] sections = {ConditionFragment.class, PHRFragment.class, IndexesFragment.class, HeartUpFragment.class};
        String[] titles = {"Conditions", "PHR", "Body Indexes", "HeartUp"};
        for (int i = 0; i < items.length; i++) {
            openSection(main, items[i]);
            assertEquals(sections[i], main.getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
        openSection(main, R.id.nav_about);
        nextStarted(main, About.class);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open must close the drawer, not finish the activity.
        main.onBackPressed();
        // the drawer slides shut: Robolectric draws no frames, so its scroll is stepped here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        openSection(main, R.id.nav_phr);
        // recreate rebuilds the activity as a rotation does; the PHR section chosen before must
        // still be shown afterwards.
        assertEquals(PHRFragment.class, controller.recreate().get().getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
    }

    @Test
    public void logOutOrAStartWithNoSessionClearsTheUserAndShowsLogin() {
        TestApp.loggedIn("7", "Male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The logout item must clear the flag and both tables, finish the activity and open Login.
        openSection(main, R.id.nav_logout);

        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertTrue(db.getUserDetails().isEmpty());
        assertTrue(db.getUserPHR().isEmpty());
        assertTrue(main.isFinishing());
        nextStarted(main, Login.class);

        // With the session now off, a new MainActivity finishes at once and opens Login.
        MainActivity noSession = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(noSession.isFinishing());
        nextStarted(noSession, Login.class);
    }

    @Test
    public void editAndDoneStoreTheServersReplyAndShowTheSnackbar() throws Exception {
        MainActivity main = TestApp.registerAndLogIn("Ada", "ada" + System.nanoTime() + "@example.com");
        openSection(main, R.id.nav_phr);
        EditText firstName = main.findViewById(R.id.enter_firstname);
        EditText city = main.findViewById(R.id.enter_city);
        assertEquals("Ada", text(firstName));
        // The PHR fields start read-only. edit_fab enables them and swaps itself for done_fab.
        assertFalse(firstName.isEnabled());

        main.findViewById(R.id.edit_fab).performClick();
        assertTrue(city.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.edit_fab).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.done_fab).getVisibility());

        Spinner gender = main.findViewById(R.id.gender_spinner);
        // Row 1 of the gender adapter must be Female with the woman drawable.
        View row = gender.getAdapter().getView(1, null, gender);
        assertEquals("Female", text(row.findViewById(R.id.gender_name)));
        ImageView icon = row.findViewById(R.id.gender_icon);
        assertEquals(R.drawable.woman, shadowOf(icon.getDrawable()).getCreatedFromResId());
        gender.setSelection(1);
        city.setText("London");
        main.findViewById(R.id.done_fab).performClick();

        // The server's reply is written to the local PHR row, so waiting on the stored city shows
        // that the round trip finished.
        waitFor(() -> "London".equals(db.getUserPHR().get("city")));
        assertEquals("Female", db.getUserPHR().get("sex"));
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Updated Successfully", text(main.findViewById(android.support.design.R.id.snackbar_text)));

        // PHR opened again keeps the stored sex
        updateCityAndLeave(main, "Paris");
        waitFor(() -> "Paris".equals(db.getUserPHR().get("city")));
        assertEquals("Female", db.getUserPHR().get("sex"));
    }

    /**
     * Opens PHR, edits the city, sends it and then moves to HeartUp, so the reply arrives after
     * the PHR section is gone.
     */
    private static void updateCityAndLeave(MainActivity main, String city) {
        openSection(main, R.id.nav_phr);
        main.findViewById(R.id.edit_fab).performClick();
        TestApp.type(main, R.id.enter_city, city);
        main.findViewById(R.id.done_fab).performClick();
        openSection(main, R.id.nav_heartup);
    }

    @Test
    public void anErrorReplyOrANetworkFailureIsToastedAfterPhrIsLeft() throws Exception {
        TestApp.startServer();
        // User id 424242 is unknown to the test server, so the update is refused.
        TestApp.loggedIn("424242", "Male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        updateCityAndLeave(main, "Paris");
        waitFor(() -> "Unknown user id 424242".equals(ShadowToast.getTextOfLatestToast()));
        // A refused update leaves the stored city as loggedIn seeded it.
        assertEquals("Arlington", db.getUserPHR().get("city"));

        // With the server stopped, the next update fails at the network level.
        TestApp.server.stop(0);
        try {
            updateCityAndLeave(main, "Paris");
            waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        } finally {
            // The server is restarted on the same port in finally, so later tests still reach it
            // even if the wait above fails.
            TestApp.server = HeartUpServer.start(TestApp.server.getAddress().getPort());
        }
    }

    /**
     * Shared setup: a visible MainActivity on the indexes section, so the grid is laid out and its
     * holders exist.
     */
    private RecyclerView bodyIndexes() {
        TestApp.loggedIn("7", "Male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        openSection(main, R.id.nav_indexes);
        return main.findViewById(R.id.recycler_view);
    }

    private static View card(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only visible cards can be asked for.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bodyIndexesShowSixColouredCardsInTwoColumns() {
        RecyclerView grid = bodyIndexes();
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Body mass Index", text(card(grid, 0).findViewById(R.id.title)));
        assertEquals("26.5", text(card(grid, 0).findViewById(R.id.value)));
        assertEquals("Water Required", text(card(grid, 5).findViewById(R.id.title)));
        assertEquals("0.96 litres", text(card(grid, 5).findViewById(R.id.value)));
        // The last card's colour resource must resolve to btn_login_bg.
        assertEquals(ContextCompat.getColor(grid.getContext(), R.color.btn_login_bg),
                ((CardView) card(grid, 5)).getCardBackgroundColor().getDefaultColor());
    }

    private static Rect offsets(boolean includeEdge, RecyclerView grid, int position) {
        Rect offsets = new Rect();
        // A decoration for 2 columns with spacing 27 is built here and applied to real cards, so
        // the offsets can be checked without drawing.
        new IndexesFragment().new GridSpacingItemDecoration(2, 27, includeEdge)
                .getItemOffsets(offsets, card(grid, position), grid, null);
        return offsets;
    }

    @Test
    public void spacingSplitsTheMiddleGapAndTopsOnlyTheRowsItShould() {
        RecyclerView grid = bodyIndexes();
        // With edges, column 0 gets left 27 and right 13, and column 1 gets left 14 and right 27.
        // The two middle halves add up to 27, and only the first row gets a top of 27.
        assertEquals(new Rect(27, 27, 13, 27), offsets(true, grid, 0));
        assertEquals(new Rect(14, 27, 27, 27), offsets(true, grid, 1));
        assertEquals(new Rect(27, 0, 13, 27), offsets(true, grid, 2));
        // Without edges, the outer sides get 0 and the middle gap splits into 14 and 13. Only rows
        // after the first get a top of 27, and no card gets a bottom.
        assertEquals(new Rect(0, 0, 14, 0), offsets(false, grid, 0));
        assertEquals(new Rect(13, 0, 0, 0), offsets(false, grid, 1));
        assertEquals(new Rect(0, 27, 14, 0), offsets(false, grid, 2));
    }
}
