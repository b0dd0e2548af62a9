package com.quasavan.heartup.app.main_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavan.heartup.R;
import com.quasavan.heartup.app.login_activities.Login;
import com.quasavan.heartup.app.other_activities.About;
import com.quasavan.heartup.helper.SQLiteHandler;
import com.quasavan.heartup.helper.SessionManager;

import java.util.HashMap;

/**
 * MainActivity is where the actual java code
 * for the activity is. Main_Activity looks like
 * an index page. It is where all other fragments
 * are assembled together.
 * Extends AppcompatActivity and implements OnNavigationItemSelectedListener
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * initializing some variables
     */
    private TextView userName, userEmail;
    private ImageView userLogo;

    private SQLiteHandler db;
    private SessionManager session;

    HashMap<String, String> user;

    /**
     * These statics are shared by every MainActivity instance and keep the last values written by
     * refreshDrawer. user_sex stays "Male" until a PHR row has been read.
     */
    static String user_name = "";
    static String user_email = "";
    static String user_sex = "Male";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /**
         * creating a database from the SQLiteHandler class
         */
        db = new SQLiteHandler(getApplicationContext());

        /**
         * creating a navigationView object
         */
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The header is inflated with the NavigationView as parent for its layout params but is
        // not attached. addHeaderView below adds it, and the header views are looked up in this
        // same instance.
        View headerview = LayoutInflater.from(this).inflate(R.layout.nav_header_main, navigationView, false);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.addHeaderView(headerview);

        /**
         * initializing the user name, email and icon view
         * on the navigation drawer
         */
        userName = (TextView) headerview.findViewById(R.id.user_name);
        userEmail = (TextView) headerview.findViewById(R.id.user_email);
        userLogo = (ImageView) headerview.findViewById(R.id.user_logo);

        /**
         * creating drawer layout
         */
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * Events for the actionbar toggle
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // This fires on every drag step while the drawer moves. The header is reread from
                // the database each time, so it shows changes saved elsewhere, such as in
                // PHRFragment.
                if (slideOffset != 0) {
                    refreshDrawer();
                }

                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        drawer.setDrawerListener(toggle);
        // This matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        toggle.syncState();

        /**
         * Calling the HeartUpFragment to integrate into
         * the view.
         * Starting Transaction and replace the
         * Main layout (R.id.frame) with the fragment
         */
        HeartUpFragment frag = new HeartUpFragment();

        // After recreation R.id.frame keeps the section it restored.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame, frag, null);
            ft.commit();
        }

        /**
         * creating a SessionManager object
         */
        session = new SessionManager(getApplicationContext());

        // This must come after the session assignment above, because refreshDrawer reads session
        // first.
        refreshDrawer();

    }

    /**
     * method for refreshing the drawerlayout
     */
    public void refreshDrawer() {
        /**
         * Verifying if the user is still in session
         */
        if (!session.isLoggedIn()) {
            // When the user is not logged in, this starts Login and finishes the activity, even
            // when called from onCreate.
            logoutUser();
        } else {

            /**
             * Fetching user details from the sql lite database
             */
            user = db.getUserDetails();
            // A missing name entry shows up as the text "null", because string concatenation turns
            // null into that word.
            user_name = user.get("first_name") + " " + user.get("last_name");
            user_email = user.get("email");

            /**
             * settings user's details on the drawerlayout
             */
            userName.setText(user_name);
            userEmail.setText(user_email);

            // The user map is reused. The detail values are already copied into the statics before
            // it is replaced by the PHR map.
            user = db.getUserPHR();
            user_sex = user.get("sex");

            // Any value other than exactly "Female" shows the male icon.
            if (user_sex.equals("Female")) {
                userLogo.setImageResource(R.drawable.woman);
            } else {
                userLogo.setImageResource(R.drawable.man);
            }
        }
    }

    /**
     * on back pressed event for the navigation drawer
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * on Create options event for menu inflater
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    /**
     * on Option item selected event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * on Navigation item selected event
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_heartup) {
            HeartUpFragment frag = new HeartUpFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // No transaction is added to the back stack, so Back leaves the activity instead of
            // returning to the previous section.
            ft.replace(R.id.frame, frag, null);
            getSupportActionBar().setTitle("HeartUp");
            ft.commit();

        } else if (id == R.id.nav_conditions) {
            ConditionFragment frag = new ConditionFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame, frag, null);
            getSupportActionBar().setTitle("Conditions");
            ft.commit();

        } else if (id == R.id.nav_phr) {
            PHRFragment frag = new PHRFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame, frag, null);
            getSupportActionBar().setTitle("PHR");
            ft.commit();

        } else if (id == R.id.nav_indexes) {
            IndexesFragment frag = new IndexesFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame, frag, null);
            getSupportActionBar().setTitle("Body Indexes");
            ft.commit();

        } else if (id == R.id.nav_about) {
            // About opens as its own activity, and this one stays underneath it.
            Intent intent = new Intent(MainActivity.this, About.class);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {
            logoutUser();
        }

        // This runs for every item, including logout after finish(). Returning true marks the item
        // as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * method to logout from the application
     */
    private void logoutUser() {
        // The flag is cleared before Login starts, so the next isLoggedIn check reports false.
        session.setLogin(false);

        Intent intent = new Intent(MainActivity.this, Login.class);
        startActivity(intent);
        finish();

        // finish() does not end this method, so the local user rows are still deleted after Login
        // has been started.
        db.deleteUsers();
    }
}
