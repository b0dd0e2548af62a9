/*
 * Shows the signed-in user's stored health record in form fields, lets the user edit it, and sends
 * the changes to the backend. onCreateView binds the views and helpers, then setUp fills the
 * fields from the two local SQLiteHandler maps and locks them. The edit button's listener calls
 * edit to unlock the fields; the done button's listener copies the field text into the *New
 * strings, calls updatePHR and then done. updatePHR posts the values with Volley and, on a success
 * reply, replaces the local user and PHR rows with the server's copy, so a later setUp reads the
 * updated record. done runs as soon as the request is queued, not after the reply, so the fields
 * show the typed values even if the update fails.
 */
package com.quasavan.heartup.app.main_activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quasavan.heartup.R;
import com.quasavan.heartup.app.adapters.SpinnerAdapter;
import com.quasavan.heartup.app.login_activities.Register;
import com.quasavan.heartup.helper.AppController;
import com.quasavan.heartup.helper.EndPoints;
import com.quasavan.heartup.helper.SQLiteHandler;
import com.quasavan.heartup.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * healthDetails fragment displays all
 * user's health parameters and enables
 * the user to edit their parameters
 *  as they best wishes
 *  Extends Fragment.
 */
public class PHRFragment extends Fragment {
    /**
     * Log tag used by the Volley callbacks in updatePHR.
     */
    private static final String TAG = Register.class.getSimpleName();
    /**
     * Labels for height, weight and the four pr_* fields; edit makes them visible and done hides
     * them again with GONE.
     */
    private TextView phrWelcome, txtHeight, txtWeight, txtprC,
            txtprM, txtprA, txtprS;
    /**
     * Form fields that setUp fills from the local database, edit unlocks and done refills with the
     * submitted values.
     */
    private EditText enterFirstName, enterLastName, enterAge,
            enterHeight, enterWeight, enterCity,
            enterPrConditions, enterPrMedications, enterPrAllergies, enterPrSymptoms;
    /**
     * Only one of the two buttons is visible at a time: edit swaps to doneFab and done swaps back
     * to editFab.
     */
    private FloatingActionButton editFab, doneFab;
    private SessionManager session;
    private SQLiteHandler db;

    /**
     * Blocking progress dialog shown while the update request is in flight; see showDialog and
     * hideDialog.
     */
    private ProgressDialog pDialog;

    private Spinner genderSpinner;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;

    /**
     * The two arrays are matched by index, so position 0 is Male with the man image and position 1
     * is Female with the woman image; setUp relies on this order when it selects the spinner row.
     */
    private String[] genderArray = {"Male", "Female"};
    private Integer[] imageArray = {R.drawable.man, R.drawable.woman};

    /**
     * Values last read from the local database by setUp; userId is the one later sent with every
     * update.
     */
    String userId, firstName, lastName, email, uid, created_at,
            age, sex, height, weight, city, prConditions, prMedications,
            prAllergies, prSymptoms;

    /**
     * Snapshot of the form taken when the done button is pressed; both updatePHR and done read
     * from these strings.
     */
    String firstNameNew, lastNameNew, ageNew, sexNew, heightNew,
            weightNew, cityNew, prConditionsNew, prMedicationsNew,
            prAllergiesNew, prSymptomsNew;

    /**
     * Reused holder for the maps returned by SQLiteHandler; setUp overwrites it with the details
     * map and then the PHR map.
     */
    HashMap<String, String> user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // creating a view from the fragment_phr.xml layout
        View view = inflater.inflate(R.layout.fragment_phr, container, false);

        // Snackbars from a successful update are attached to this layout, so it must be bound
        // before any request can reply.
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        // initializing the spinner
        genderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        // The adapter gets the gender labels and their images together, so each spinner row shows
        // both.
        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.gender_row, genderArray, imageArray);
        genderSpinner.setAdapter(adapter);

        // initializing the textviews
        phrWelcome = (TextView) view.findViewById(R.id.phr_welcome);
        phrWelcome.setText("Update your health details");

        // initializing the edittexts
        enterFirstName = (EditText) view.findViewById(R.id.enter_firstname);
        enterLastName = (EditText) view.findViewById(R.id.enter_lastname);
        enterAge = (EditText) view.findViewById(R.id.enter_age);
        enterHeight = (EditText) view.findViewById(R.id.enter_height);
        enterWeight = (EditText) view.findViewById(R.id.enter_weight);
        enterCity = (EditText) view.findViewById(R.id.enter_city);
        enterPrConditions = (EditText) view.findViewById(R.id.enter_pr_conditions);
        enterPrMedications = (EditText) view.findViewById(R.id.enter_pr_medications);
        enterPrAllergies = (EditText) view.findViewById(R.id.enter_pr_allergies);
        enterPrSymptoms = (EditText) view.findViewById(R.id.enter_pr_symptoms);

        txtHeight = (TextView) view.findViewById(R.id.text_height);
        txtWeight = (TextView) view.findViewById(R.id.text_weight);
        txtprC = (TextView) view.findViewById(R.id.text_pr_conditions);
        txtprM = (TextView) view.findViewById(R.id.text_pr_medications);
        txtprA = (TextView) view.findViewById(R.id.text_pr_allergies);
        txtprS = (TextView) view.findViewById(R.id.text_pr_symptoms);

        //Initialising the FABs
        editFab = (FloatingActionButton) view.findViewById(R.id.edit_fab);
        doneFab = (FloatingActionButton) view.findViewById(R.id.done_fab);

        /**
         * Creating the SQLiteHandler class to enable
         * fetch and update the database
         */
        db = new SQLiteHandler(getActivity().getApplicationContext());

        /**
         * creating the SessionManager class to control
         * user entry
         */
        session = new SessionManager(getActivity().getApplicationContext());

        // Not cancelable, so the user cannot dismiss it while the request runs; only hideDialog in
        // the Volley callbacks closes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        // Runs after db is created and every field is bound, because it reads from the database
        // and writes into those views.
        setUp();

        /**
         * Add on click listeners to the two FABs
         */
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit();
            }
        });

        // Reads the form, queues the update, and then locks the form again without waiting for the
        // server's reply.
        doneFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taking all the updated values and storing them in Strings
                firstNameNew = enterFirstName.getText().toString().trim();
                lastNameNew = enterLastName.getText().toString();
                ageNew = enterAge.getText().toString().trim();
                // The spinner's selected item is sent as the sex value through its string form, so
                // it depends on what the adapter returns for each row.
                sexNew = genderSpinner.getSelectedItem().toString();
                heightNew = enterHeight.getText().toString().trim();
                weightNew = enterWeight.getText().toString().trim();
                cityNew = enterCity.getText().toString().trim();
                prConditionsNew = enterPrConditions.getText().toString().trim();
                prMedicationsNew = enterPrMedications.getText().toString().trim();
                prAllergiesNew = enterPrAllergies.getText().toString().trim();
                prSymptomsNew = enterPrSymptoms.getText().toString().trim();

                // Requesting the backend for information update
                updatePHR(userId, firstNameNew, lastNameNew, ageNew, sexNew, heightNew, weightNew,
                        cityNew, prConditionsNew, prMedicationsNew, prAllergiesNew, prSymptomsNew);

                // done writes the *New strings back into the fields, so the form keeps what the
                // user typed whether or not the request succeeds.
                done();
            }
        });

        return view;
    }

    /**
     * Calling the sqlitedatabase using the SQLiteHandler
     * class and setting up the edittexts
     * with the values available from the database
     */
    public void setUp() {
        // User identity fields come from the details map; the health fields come from a separate
        // PHR map read just below.
        user = db.getUserDetails();
        userId = user.get("user_id");
        firstName = user.get("first_name");
        lastName = user.get("last_name");
        email = user.get("email");
        uid = user.get("uid");
        created_at = user.get("created_at");

        user = db.getUserPHR();
        age = user.get("age");
        sex = user.get("sex");
        height = user.get("height");
        weight = user.get("weight");
        city = user.get("city");
        prConditions = user.get("pr_conditions");
        prMedications = user.get("pr_medications");
        prAllergies = user.get("pr_allergies");
        prSymptoms = user.get("pr_symptoms");

        // Each field is filled and then disabled, so the record is read-only until edit is called.
        enterFirstName.setText(firstName);
        enterFirstName.setEnabled(false);
        enterLastName.setText(lastName);
        enterLastName.setEnabled(false);
        enterAge.setText(age);
        enterAge.setEnabled(false);
        // Any value other than the exact string Female, including null, selects position 0, Male.
        genderSpinner.setSelection("Female".equals(sex) ? 1 : 0);
        enterHeight.setText(height);
        enterHeight.setEnabled(false);
        enterWeight.setText(weight);
        enterWeight.setEnabled(false);
        enterCity.setText(city);
        enterCity.setEnabled(false);
        enterPrConditions.setText(prConditions);
        enterPrConditions.setEnabled(false);
        enterPrMedications.setText(prMedications);
        enterPrMedications.setEnabled(false);
        enterPrAllergies.setText(prAllergies);
        enterPrAllergies.setEnabled(false);
        enterPrSymptoms.setText(prSymptoms);
        enterPrSymptoms.setEnabled(false);
    }

    /**
     * Edit health information event
     */
    public void edit() {
        // shows the hidden text views and enables editing
        txtHeight.setVisibility(View.VISIBLE);
        txtWeight.setVisibility(View.VISIBLE);
        txtprC.setVisibility(View.VISIBLE);
        txtprM.setVisibility(View.VISIBLE);
        txtprA.setVisibility(View.VISIBLE);
        txtprS.setVisibility(View.VISIBLE);
        enterFirstName.setEnabled(true);
        enterLastName.setEnabled(true);
        enterAge.setEnabled(true);
        enterHeight.setEnabled(true);
        enterWeight.setEnabled(true);
        enterCity.setEnabled(true);
        enterPrConditions.setEnabled(true);
        enterPrMedications.setEnabled(true);
        enterPrAllergies.setEnabled(true);
        enterPrSymptoms.setEnabled(true);

        // Hiding editFab while doneFab is shown keeps a second edit press from happening in the
        // middle of an edit.
        editFab.setVisibility(View.GONE);
        doneFab.setVisibility(View.VISIBLE);
    }

    /**
     * Done editing event
     */
    public void done() {
        // hides the text views and disables editing
        txtHeight.setVisibility(View.GONE);
        txtWeight.setVisibility(View.GONE);
        txtprC.setVisibility(View.GONE);
        txtprM.setVisibility(View.GONE);
        txtprA.setVisibility(View.GONE);
        txtprS.setVisibility(View.GONE);
        // The typed values replace the fields' text, but the fields set in setUp (firstName, age
        // and the rest) keep their old values until setUp runs again.
        enterFirstName.setText(firstNameNew);
        enterFirstName.setEnabled(false);
        enterLastName.setText(lastNameNew);
        enterLastName.setEnabled(false);
        enterAge.setText(ageNew);
        enterAge.setEnabled(false);
        enterHeight.setText(heightNew);
        enterHeight.setEnabled(false);
        enterWeight.setText(weightNew);
        enterWeight.setEnabled(false);
        enterCity.setText(cityNew);
        enterCity.setEnabled(false);
        enterPrConditions.setText(prConditionsNew);
        enterPrConditions.setEnabled(false);
        enterPrMedications.setText(prMedicationsNew);
        enterPrMedications.setEnabled(false);
        enterPrAllergies.setText(prAllergiesNew);
        enterPrAllergies.setEnabled(false);
        enterPrSymptoms.setText(prSymptomsNew);
        enterPrSymptoms.setEnabled(false);

        // Swaps the buttons back so the next press starts a new edit.
        doneFab.setVisibility(View.GONE);
        editFab.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the given values to EndPoints.URL_UPDATE_PHR through the app-wide Volley queue. The
     * listeners run later, on the reply or on a network error; both close the progress dialog, so
     * the blocking dialog is always dismissed.
     */
    private void updatePHR(final String userId, final String firstName, final String lastName,
                          final String age, final String sex, final String height, final String weight,
                          final String city, final String prConditions, final String prMedications,
                          final String prAllergies, final String prSymptoms) {
        // Tag of the request in the queue
        String tag_string_req = "req_enter_phr";

        // The message is set before show, so the dialog never appears with old text.
        pDialog.setMessage("Updating health record ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.URL_UPDATE_PHR, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Enter PHR Response: " + response);
                // The dialog is hidden before parsing, so a JSONException in the try block does
                // not leave the blocking dialog on screen.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a boolean error key throws JSONException and is only logged,
                    // with no message to the user.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        // Getting the user details
                        String userId = jObj.getString("user_id");
                        String uid = jObj.getString("uid");

                        JSONObject user = jObj.getJSONObject("user");
                        String firstName = user.getString("first_name");
                        String lastName = user.getString("last_name");
                        String email = user.getString("email");
                        String created_at = user
                                .getString("created_at");
                        String age = user.getString("age");
                        String sex = user.getString("sex");
                        String height = user.getString("height");
                        String weight = user.getString("weight");
                        String city = user.getString("city");
                        String prConditions = user.getString("pr_conditions");
                        String prMedications = user.getString("pr_medications");
                        String prAllergies = user.getString("pr_allergies");
                        String prSymptoms = user.getString("pr_symptoms");

                        // Inserting row in users and PHR table
                        db.deleteUsers();
                        // deleteUsers has just cleared the local tables, so these two inserts
                        // leave exactly the server's copy of the user and the PHR. If a later
                        // getString had thrown, this code would not be reached and the old rows
                        // would stay in place.
                        db.addUser(userId, firstName, lastName, email, uid, created_at);
                        db.addUserPHR(userId, age, sex, height, weight, city, prConditions,
                                prMedications, prAllergies, prSymptoms);

                        // The OKAY action has an empty handler; pressing it only closes the
                        // snackbar.
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Updated Successfully", Snackbar.LENGTH_SHORT);
                        snackbar.setAction("OKAY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        snackbar.setActionTextColor(coordinatorLayout.getResources().getColor(R.color.colorPrimary)).show();
                    } else {
                        // Error occurred in the update. Get the error
                        // message
                        String errorMsg = jObj.getString("error_msg");
                        // The application context is used, so the toast does not depend on this
                        // fragment still being attached when the reply arrives.
                        Toast.makeText(AppController.getInstance().getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error.getMessage() can be null for some Volley errors; in that case the log and
                // the toast show no reason.
                Log.e(TAG, "Update Error: " + error.getMessage());
                Toast.makeText(AppController.getInstance().getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to update url
                Map<String, String> params = new HashMap<String, String>();
                // The form keys sent here are all lowercase with no underscores, which is not the
                // same style as the underscored keys read from the reply.
                params.put("userid", userId);
                params.put("firstname", firstName);
                params.put("lastname", lastName);
                params.put("age", age);
                params.put("sex", sex);
                params.put("height", height);
                params.put("weight", weight);
                params.put("city", city);
                params.put("prconditions", prConditions);
                params.put("prmedications", prMedications);
                params.put("prallergies", prAllergies);
                params.put("prsymptoms", prSymptoms);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The isShowing check makes repeated calls harmless, so show is never called on a dialog that
     * is already showing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard also makes this safe to call when the dialog is already closed, for example on a
     * late error callback.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
