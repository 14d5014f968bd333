/*
 * Opens the SQLite file applications.db and defines its only table, apps, with four non-null text
 * columns: an ID, a title, a date string and an image value. When the schema version goes up, the
 * table is dropped and recreated empty.
 */
package com.jalvora.id_770933262200604040.application.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppsListDataSource extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "applications.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that discards every stored
     * row.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String TABLE_APPS_DATABASE_CREATE =
            "create table apps(_id text not null, title text not null, date text not null, image text not null);";

    public AppsListDataSource(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(TABLE_APPS_DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(AppsListDataSource.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS apps");
        onCreate(db);
    }
}
