/*
 * Lazily creates one SQLiteOpenHelper for the file yodrum.db at schema version 1, opened against
 * the application context.
 */
package storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbenor.helper.application.MDLApplication;

/**
 * The app's one database; each DAO creates its own tables in it.
 */
public class DatabaseHolder extends SQLiteOpenHelper
{
    public static DatabaseHolder helper;

    public DatabaseHolder()
    {
        super(MDLApplication.getInstance(), "yodrum.db", null, 1);
    }

    /**
     * The method is synchronized so that two threads calling it first at the same time cannot
     * create two helpers.
     */
    public static synchronized SQLiteOpenHelper getHelper()
    {
        if (helper == null)
            helper = new DatabaseHolder();

        return (helper);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
