/*
 * Opens the solsatra_sharing database at version 1, holding one glshare table of unique text keys
 * and required text values. Any upgrade drops the table and recreates it empty, so stored pairs
 * are lost.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SharingDatabaseHelper extends SQLiteOpenHelper
{
  public SharingDatabaseHelper(Context context)
  {
    super(context, "solsatra_sharing", null, 1);
  }

  public final void onCreate(SQLiteDatabase database)
  {
    database.execSQL("create table glshare (key text primary key, value text not null);");
  }

  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    database.execSQL("DROP TABLE IF EXISTS glshare");
    onCreate(database);
  }
}
