/*
 * Single shared access point to the apps table. One instance keeps a writable database opened
 * through AppsListDataSource, and each read or write runs in its own transaction, which commits
 * only if setTransactionSuccessful was reached before endTransaction. createOrUpdateAppEntry
 * either refreshes an existing row's title, image and timestamp or inserts a new row, and
 * getAllApps turns rows back into app objects by parsing the stored date string. After close, the
 * next getInstance builds a new instance and reopens the database.
 */
package com.jalvora.id_770933262200604040.application.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvora.id_770933262200604040.JalvoRaApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppsListSQLiteHelper
{
    private static final String TAG = AppsListSQLiteHelper.class.getSimpleName();

    private final AppsListDataSource dbHelper;
    /**
     * The order matters: cursorToJalvoRaObject reads the columns by index 0 to 3.
     */
    private final String[] allColumns = {

            "_id",
            "title",
            "date",
            "image"};

    private final SQLiteDatabase database;

    /**
     * close clears this flag, so the next getInstance replaces the closed instance instead of
     * returning it.
     */
    private static final AtomicBoolean OPENED = new AtomicBoolean(false);

    private static AppsListSQLiteHelper appsListSQLiteHelper = null;

    private AppsListSQLiteHelper(Context context)
    {
        dbHelper = new AppsListDataSource(context);
        database = dbHelper.getWritableDatabase();
        Log.d(TAG, dbHelper.getDatabaseName() + " database opened.");
    }


    /**
     * The check is repeated inside the lock so that two threads racing past the first check build
     * only one instance. The context is used only when a new instance is built.
     */
    public static AppsListSQLiteHelper getInstance(Context context)
    {
        if (!OPENED.get() || appsListSQLiteHelper == null)
        {
            synchronized (AppsListSQLiteHelper.class)
            {
                if (!OPENED.get() || appsListSQLiteHelper == null)
                {
                    appsListSQLiteHelper = new AppsListSQLiteHelper(context);
                    OPENED.set(true);
                }
            }
        }

        return appsListSQLiteHelper;
    }

    /**
     * The class lock keeps this from interleaving with instance creation. Call getInstance again
     * after this to get an open database.
     */
    public void close()
    {
        synchronized (AppsListSQLiteHelper.class)
        {
            Log.d(TAG, "Closing " + dbHelper.getDatabaseName() + ".");
            dbHelper.close();
            OPENED.set(false);
        }
    }

    /**
     * The date argument is stored only on insert. For an existing ID, the title and image are
     * replaced and the date is set to the current time instead.
     */
    public void createOrUpdateAppEntry(String app_id, String app_title, String app_updatedAtDate, String app_iconURL)
    {
        //check if we have the app in the database
        database.beginTransaction();
        try
        {
            Cursor cursor = database.query("apps", allColumns, "_id=?", new String[]{app_id}, null, null, null);
            boolean found = cursor.getCount() != 0;
            if (found)
            {
                // updateApp and updateUpdatedAt start their own transactions, which Android nests
                // inside this one, so they commit only when this outer transaction ends
                // successfully.
                JalvoRaApp app = new JalvoRaApp(app_id, app_title, null, app_iconURL);
                updateApp(app);
                updateUpdatedAt(app_id);
                cursor.close();
                database.setTransactionSuccessful();
                // The finally block still ends the transaction, so this early return commits the
                // update.
                return;
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Couldn't read from apps. Transaction rolled back and returning.");
            // If the lookup fails, no insert is attempted.
            return;
        } finally
        {
            database.endTransaction();
        }

        // This point is reached only when no row had the ID.
        ContentValues values = new ContentValues();
        values.put("_id", app_id);
        values.put("title", app_title);
        values.put("date", app_updatedAtDate);
        values.put("image", app_iconURL);
        database.beginTransaction();
        try
        {
            database.insert("apps", null, values);
            database.setTransactionSuccessful();
            Log.d(TAG, "Application " + app_title + "/" + app_id + " was added to apps table.");
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Couldn't insert into apps. Transaction rolled back.");
        } finally
        {
            database.endTransaction();
        }
    }

    /**
     * The result is never null. It is empty when the table has no rows or when the read fails.
     */
    public ArrayList<JalvoRaApp> getAllApps()
    {
        ArrayList<JalvoRaApp> apps = new ArrayList<>();
        database.beginTransaction();
        Cursor cursor;
        try
        {
            cursor = database.query("apps", allColumns,
                    null, null, null, null, null, null);
            // moveToFirst returns false on an empty result, which skips the loop.
            if (cursor.moveToFirst())
            {
                Log.d(TAG, "Retrieving " + cursor.getCount() + (cursor.getCount() == 1 ? " application" : " applications")
                        + " from the apps table.");
                while (!cursor.isAfterLast())
                {
                    JalvoRaApp app = cursorToJalvoRaObject(cursor);
                    apps.add(app);
                    cursor.moveToNext();
                }
            }
            else
            {
                Log.d(TAG, "There are no apps in the database ...");
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Couldn't read from apps. Transaction rolled back.");
        } finally
        {
            database.endTransaction();
        }
        return apps;
    }

    /**
     * The stored date uses the pattern year, month, day, a literal T, then hours, minutes and
     * seconds, the same one updateUpdatedAt writes. If a string fails to parse, the calendar stays
     * at the current time and the row is still returned.
     */
    private JalvoRaApp cursorToJalvoRaObject(Cursor cursor)
    {

        String sDate = cursor.getString(2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
        Date date = null;
        try
        {
            date = sdf.parse(sDate);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        GregorianCalendar gc = new GregorianCalendar();
        if (date != null)
        {
            gc.setTime(date);
        }
        return new JalvoRaApp(cursor.getString(0), cursor.getString(1), gc, cursor.getString(3));
    }

    /**
     * Only the image and title change here, and the date is left alone. The method returns true
     * whenever no exception occurs, even if no row has that ID.
     */
    public boolean updateApp(JalvoRaApp app)
    {
        ContentValues args = new ContentValues();
        args.put("image", app.getImageAppIconURI());
        args.put("title", app.getAppName());
        database.beginTransaction();
        try
        {
            database.update("apps", args, "_id=?", new String[]{app.getId()});
            database.setTransactionSuccessful();
            Log.d(TAG, "Application " + app.getAppName() + " updated.");
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Couldn't update application " + app.getAppName() + " in table apps. Transaction rolled back.");
            return false;
        } finally
        {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Stamps the current time in the default time zone, using the same pattern
     * cursorToJalvoRaObject parses.
     */
    public boolean updateUpdatedAt(String app_id)
    {
        ContentValues newDate = new ContentValues();
        java.util.Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
        String dateString = sdf.format(d);
        newDate.put("date", dateString);
        database.beginTransaction();
        try
        {
            // The update is done as a single statement inside its own transaction.
            database.update("apps", newDate, "_id=?", new String[]{app_id});
            database.setTransactionSuccessful();
            Log.d(TAG, "Application date updated for id " + app_id + ".");
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Couldn't update date for application id " + app_id + " in table apps. Transaction rolled back.");
            return false;
        } finally
        {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Returns true whenever no exception occurs, even if no row had that ID.
     */
    public boolean deleteWithId(String id)
    {
        database.beginTransaction();
        try
        {
            database.delete("apps", "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
            Log.d(TAG, "Application id " + id + " deleted from apps.");
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Couldn't delete from apps. Transaction rolled back.");
            return false;
        } finally
        {
            database.endTransaction();
        }
        return true;
    }
}
