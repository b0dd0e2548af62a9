/*
 * Registration screen. It requires all four fields and posts them to the register endpoint through
 * the shared Volley queue. On a success reply it toasts a hint, starts a new Login and finishes.
 * Nothing is stored locally here; the user's rows only appear after logging in. Error replies,
 * such as an email already in use, and network failures are toasted, and the screen stays open for
 * another try.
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
import com.quasavan.heartup.helper.AppController;
import com.quasavan.heartup.helper.EndPoints;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register creates the user's account on the server
 * and returns to Login.
 */
public class Register extends AppCompatActivity {
    private static final String TAG = Register.class.getSimpleName();
    private EditText inputFirstName, inputLastName, inputEmail, inputPassword;
    /**
     * Not cancelable, so it stays until a response or error callback hides it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        inputFirstName = (EditText) findViewById(R.id.firstname);
        inputLastName = (EditText) findViewById(R.id.lastname);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = inputFirstName.getText().toString().trim();
                String lastName = inputLastName.getText().toString().trim();
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                // Each field is trimmed, so a field of spaces blocks the request and no progress
                // dialog is created.
                if (!firstName.isEmpty() && !lastName.isEmpty() && !email.isEmpty()
                        && !password.isEmpty()) {
                    registerUser(firstName, lastName, email, password);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please enter your details!", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.btn_link_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Register.this, Login.class));
                // Finishing here keeps Login and Register from piling up on the back stack as the
                // user switches between them.
                finish();
            }
        });
    }

    private void registerUser(final String firstName, final String lastName,
                              final String email, final String password) {
        pDialog.setMessage("Registering ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Register Response: " + response);
                // Hiding before parsing means a malformed reply still frees the screen.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply that is not JSON or lacks error ends in the catch: the stack trace
                    // is printed and no message is shown.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        Toast.makeText(getApplicationContext(),
                                "User successfully registered. Try login now!", Toast.LENGTH_LONG).show();

                        // A fresh Login is started because the Login that opened this screen
                        // finished itself.
                        startActivity(new Intent(Register.this, Login.class));
                        finish();
                    } else {
                        // Error in registration, such as an email already taken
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
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The names firstname and lastname differ from the first_name and last_name fields
                // of the login reply; each must match what its own endpoint expects.
                Map<String, String> params = new HashMap<String, String>();
                params.put("firstname", firstName);
                params.put("lastname", lastName);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
