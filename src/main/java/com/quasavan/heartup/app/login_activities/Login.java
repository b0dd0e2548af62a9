/*
 * Login screen with two paths. With an existing session it forwards to MainActivity. Otherwise it
 * collects an email and password and posts them to the login endpoint through the shared Volley
 * queue. A success reply replaces the locally stored user with the one in the reply, marks the
 * session logged in and opens MainActivity. An error reply or a network failure is shown as a
 * toast and the screen stays. The progress dialog is shown before the request and hidden in both
 * callbacks.
 */
package com.quasavan.heartup.app.login_activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quasavan.heartup.R;
import com.quasavan.heartup.app.main_activity.MainActivity;
import com.quasavan.heartup.helper.AppController;
import com.quasavan.heartup.helper.EndPoints;
import com.quasavan.heartup.helper.SQLiteHandler;
import com.quasavan.heartup.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login is the launcher: it checks the credentials with the server,
 * stores the user locally and opens MainActivity.
 */
public class Login extends AppCompatActivity {
    private static final String TAG = Login.class.getSimpleName();
    private EditText inputEmail, inputPassword;
    /**
     * Made not cancelable in onCreate, so the user cannot dismiss it while a request is running;
     * in this class only hideDialog closes it.
     */
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getApplicationContext());

        // A user who is already logged in goes straight on to the main screen
        if (session.isLoggedIn()) {
            startActivity(new Intent(Login.this, MainActivity.class));
            finish();
            // The return matters: without it the layout, database and listeners would still be set
            // up on an activity that is already finishing.
            return;
        }

        setContentView(R.layout.activity_login);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);

        db = new SQLiteHandler(getApplicationContext());

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                // Both fields are trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if (!email.isEmpty() && !password.isEmpty()) {
                    checkLogin(email, password);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please enter the credentials!", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.btn_link_to_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Register.class));
                // Login finishes when Register opens; Register later starts a new Login rather
                // than coming back to this one.
                finish();
            }
        });
    }

    private void checkLogin(final String email, final String password) {
        pDialog.setMessage("Logging in ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                // The dialog is hidden before parsing, so a reply that fails to parse still leaves
                // the screen usable. Such a reply is only printed, with no toast.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the key is missing or not a boolean, so
                    // such a reply lands in the catch below.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        String userId = jObj.getString("user_id");
                        String uid = jObj.getString("uid");

                        JSONObject user = jObj.getJSONObject("user");

                        // Old rows are cleared first because getUserDetails and getUserPHR read
                        // the first row of each table; a previous user's row could otherwise be
                        // read back.
                        db.deleteUsers();
                        // Each insert's arguments are read before that insert runs. If user lacks
                        // a key needed for addUserPHR, the user row is already stored but no PHR
                        // row is, and the session is not set.
                        db.addUser(userId, user.getString("first_name"), user.getString("last_name"),
                                user.getString("email"), uid, user.getString("created_at"));
                        db.addUserPHR(userId, user.getString("age"), user.getString("sex"),
                                user.getString("height"), user.getString("weight"),
                                user.getString("city"), user.getString("pr_conditions"),
                                user.getString("pr_medications"), user.getString("pr_allergies"),
                                user.getString("pr_symptoms"));

                        // Set only after both rows are stored. The next start of Login then skips
                        // straight to MainActivity.
                        session.setLogin(true);

                        startActivity(new Intent(Login.this, MainActivity.class));
                        finish();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };

        // The tag labels this request in the shared queue, so requests can later be found or
        // cancelled by tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    private void showDialog() {
        // Guarded so a second call while showing does nothing; hideDialog likewise ignores a
        // dialog that is not showing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
