/*
 * Keeps the logged-in user's profile in a local SQLite database with two tables, user and phr.
 * Each table has an integer id key plus one TEXT column per name in USER_COLUMNS or PHR_COLUMNS.
 * The column arrays drive the CREATE statements, the inserts (values matched to columns by
 * position) and the reads (cursor index matched to column by position). Each write or read opens
 * the database, does its work and closes it. Login clears both tables before adding the new rows.
 */
package com.quasavan.heartup.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * The local copy of the logged in user: one row in the user table and one in the PHR table.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "heartup";

    private static final String TABLE_USER = "user";
    private static final String TABLE_PHR = "phr";

    /**
     * Order matters: insert pairs values with these names by index, and firstRow reads cursor
     * columns by the same index.
     */
    private static final String[] USER_COLUMNS = {"user_id", "first_name", "last_name", "email",
            "uid", "created_at"};
    private static final String[] PHR_COLUMNS = {"user_id", "age", "sex", "height", "weight",
            "city", "pr_conditions", "pr_medications", "pr_allergies", "pr_symptoms"};

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_USER, USER_COLUMNS));
        db.execSQL(createTable(TABLE_PHR, PHR_COLUMNS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and rebuilds them, so every stored row is lost when the
        // version changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHR);
        onCreate(db);
    }

    private static String createTable(String table, String[] columns) {
        // For table phr with columns user_id and age this builds CREATE TABLE phr (id INTEGER
        // PRIMARY KEY, user_id TEXT, age TEXT). join puts " TEXT, " between the names, and the
        // closing " TEXT" types the last one.
        return "CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, "
                + TextUtils.join(" TEXT, ", columns) + " TEXT)";
    }

    public void addUser(String userId, String firstName, String lastName, String email,
                        String uid, String createdAt) {
        insert(TABLE_USER, USER_COLUMNS, userId, firstName, lastName, email, uid, createdAt);
    }

    public void addUserPHR(String userId, String age, String sex, String height, String weight,
                           String city, String prConditions, String prMedications,
                           String prAllergies, String prSymptoms) {
        insert(TABLE_PHR, PHR_COLUMNS, userId, age, sex, height, weight, city, prConditions,
                prMedications, prAllergies, prSymptoms);
    }

    private void insert(String table, String[] columns, String... values) {
        ContentValues row = new ContentValues();
        // Loops over columns, so values needs at least as many entries. Extra values are ignored,
        // and too few throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        SQLiteDatabase db = getWritableDatabase();
        // insert adds a row and never replaces one, so a second call leaves two rows in the table.
        db.insert(table, null, row);
        db.close();
    }

    public HashMap<String, String> getUserDetails() {
        return firstRow(TABLE_USER, USER_COLUMNS);
    }

    public HashMap<String, String> getUserPHR() {
        return firstRow(TABLE_PHR, PHR_COLUMNS);
    }

    private HashMap<String, String> firstRow(String table, String[] columns) {
        HashMap<String, String> row = new HashMap<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        // There is no ORDER BY, so with several rows the values come from whichever row the query
        // returns first.
        Cursor cursor = db.query(table, columns, null, null, null, null, null);
        // An empty table leaves the map empty rather than null; callers and the tests check
        // isEmpty to see that no user is stored.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], cursor.getString(i));
            }
        }
        cursor.close();
        db.close();
        return row;
    }

    /**
     * Deletes the rows of both tables, as on log out.
     */
    public void deleteUsers() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        db.delete(TABLE_PHR, null, null);
        db.close();
    }
}
