/*
 * Holds the app's single settings record (video play count, last server update time, captured
 * contact details and whether they were sent) and moves it between the object and the appdata
 * table. loadFromDatabase fills every field from the first row of a query over the whole table.
 * saveToDatabase writes back all fields except appdataid and databaseversionnumber, which are only
 * ever read. A new instance holds only defaults and APP_DATA_ID until loadFromDatabase runs.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvivan.delcamlzandroid.database.RJDMDBManager;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.io.Serializable;

public class RJDMAppData implements Serializable {

    /**
     * Id given to every new instance; it is a mutable static, so changing it affects instances
     * created afterwards.
     */
    public static long APP_DATA_ID = 1;

    private long appdataid = 0;
    public long numberofvideoplays = 0;
    /**
     * Boxed Long so it can hold null before any value is stored; the constructor leaves it null.
     */
    public Long lastserverupdatetime = null;
    private Long databaseversionnumber = null;
    public boolean isdatacaptured = false;
    public boolean isdatacapturesenttoserver = false;
    public String name = null;
    public String email = null;
    public String company = null;
    public String country = null;

    public RJDMAppData () {
        appdataid = APP_DATA_ID;
    }

    public void loadFromDatabase(SQLiteDatabase mDb) {

        // The query has no WHERE clause, so the fields come from whichever row the cursor puts
        // first; the table is treated as holding one row.
        String sql = "SELECT appdataid, lastserverupdatetime, databaseversionnumber, numberofvideoplays, isdatacaptured, name, email, company, country, isdatacapturesenttoserver FROM appdata";
        String args[] = new String[0];

        Cursor crs = mDb.rawQuery(sql, args);
        if (crs!=null) {
            crs.moveToFirst();

            // appdataid is overwritten from the row, so the value set by the constructor only
            // lasts until a load.
            appdataid = RJDMDBManager.getColumnAsLong(crs, "appdataid");
            this.databaseversionnumber = RJDMDBManager.getColumnAsLongObject(crs, "databaseversionnumber");
            numberofvideoplays = RJDMDBManager.getColumnAsLong(crs, "numberofvideoplays");
            this.isdatacaptured = RJDMDBManager.getColumnAsBoolean(crs, "isdatacaptured");
            this.name = RJDMDBManager.getColumnAsString(crs, "name");
            this.email = RJDMDBManager.getColumnAsString(crs, "email");
            this.company = RJDMDBManager.getColumnAsString(crs, "company");
            this.country = RJDMDBManager.getColumnAsString(crs, "country");
            this.isdatacapturesenttoserver = RJDMDBManager.getColumnAsBoolean(crs, "isdatacapturesenttoserver");
            this.lastserverupdatetime = RJDMDBManager.getColumnAsLongObject(crs, "lastserverupdatetime");

            crs.close();
        }
    }

    public void saveToDatabase(SQLiteDatabase mDb) {
        // No WHERE clause: these values are written into every row of appdata, and appdataid and
        // databaseversionnumber are not part of the update.
        String sql = "UPDATE appdata SET lastserverupdatetime = ?, numberofvideoplays = ?, isdatacaptured = ?, name = ?, email = ?, company = ?, country = ?, isdatacapturesenttoserver = ?";

        // The bind arguments are all Strings, so the numeric and boolean fields are turned into
        // text by RJDMUtils first; name, email, company and country go in as they are.
        String lastserverupdatetimeString = RJDMUtils.convertLongToString(this.lastserverupdatetime);
        String numberofvideoplaysString = RJDMUtils.convertLongToString(this.numberofvideoplays);
        String isdatacapturedString = RJDMUtils.convertBooleanToString(this.isdatacaptured);
        String isdatacapturesenttoserverString = RJDMUtils.convertBooleanToString(this.isdatacapturesenttoserver);

        // Array order must match the placeholder order in the SQL above; for example, index 2 is
        // isdatacaptured and index 7 is isdatacapturesenttoserver.
        String args[] = new String[8];
        args[0] = lastserverupdatetimeString;
        args[1] = numberofvideoplaysString;
        args[2] = isdatacapturedString;
        args[3] = this.name;
        args[4] = this.email;
        args[5] = this.company;
        args[6] = this.country;
        args[7] = isdatacapturesenttoserverString;

        mDb.execSQL(sql, args);
        Log.d(RJDMAppData.class.getSimpleName(), "saveToDatabase: App Data Saved to database " + this.lastserverupdatetime);

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getAppdataid() {
        return appdataid;
    }

    public void setAppdataid(long appdataid) {
        this.appdataid = appdataid;
    }

    public Long getLastserverupdatetime() {
        return lastserverupdatetime;
    }

    /**
     * Takes a primitive long, so this setter cannot set the field back to null.
     */
    public void setLastserverupdatetime(long lastserverupdatetime) {
        this.lastserverupdatetime = lastserverupdatetime;
    }

    public Long getDatabaseversionnumber() {
        return databaseversionnumber;
    }

    /**
     * As with setLastserverupdatetime, the primitive argument means null cannot be set here.
     */
    public void setDatabaseversionnumber(long databaseversionnumber) {
        this.databaseversionnumber = databaseversionnumber;
    }

    public long getNumberofvideoplays() {
        return numberofvideoplays;
    }

    public void setNumberofvideoplays(long numberofvideoplays) {
        this.numberofvideoplays = numberofvideoplays;
    }

    public boolean isIsdatacaptured() {
        return isdatacaptured;
    }

    public void setIsdatacaptured(boolean isdatacaptured) {
        this.isdatacaptured = isdatacaptured;
    }

    public boolean isIsdatacapturesenttoserver() {
        return isdatacapturesenttoserver;
    }

    public void setIsdatacapturesenttoserver(boolean isdatacapturesenttoserver) {
        this.isdatacapturesenttoserver = isdatacapturesenttoserver;
    }
}
