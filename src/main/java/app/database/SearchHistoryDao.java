/*
 * Records search queries in the SQLite table SearchHistory, each with the time it was last saved.
 * saveQuery is the main entry point: it refreshes the time of a known query or inserts a new one,
 * then removeOutdated trims the table down to what getRecentQueries returns. Queries are matched
 * by exact text, so every method that changes rows affects all rows sharing that text. The
 * constructor creates the table, and getInstance keeps one lazily built instance.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import storage.DatabaseHolder;

public class SearchHistoryDao
{
    public static SearchHistoryDao instance;
    /**
     * Schema statements run by the constructor. "if not exists" makes repeat runs do nothing, so
     * existing history survives another construction.
     */
    public final String[] createSql;

    public SearchHistoryDao()
    {
        createSql = new String[]{("create table if not exists SearchHistory(id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT, date INTEGER)")};
        String[] _arr;
        int _len, _i;
        SQLiteOpenHelper _helper;

        _helper = DatabaseHolder.getHelper();
        _arr = createSql;
        _len = _arr.length;

        for (_i = 0; _i < _len; _i++)
        {
            String _sql;

            _sql = _arr[_i];
            _helper
                .getWritableDatabase()
                .execSQL(_sql);
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. Only that first
     * construction runs the create statement.
     */
    public static synchronized SearchHistoryDao getInstance()
    {
        if (instance == null)
            instance = new SearchHistoryDao();

        return (instance);
    }

    /**
     * Deletes one text at a time from the list that getAllQueries returns. A text listed twice
     * gets a second delete that removes nothing, and an empty table issues no delete. Each delete
     * is its own statement, so a failure partway leaves the earlier deletes applied.
     */
    public void clearAll()
    {
        Iterator<String> _it;
        ArrayList<String> _all;

        _all = this.getAllQueries();
        _it = _all.iterator();

        while (_it.hasNext())
        {
            String _query;

            _query = _it.next();
            deleteByQuery(_query);
        }
    }

    public final void deleteByQuery(final String query)
    {
        DatabaseHolder.getHelper()
            .getWritableDatabase()
            .delete
            (
                "SearchHistory",
                "query=?",
                new String[]{query}
            );
    }

    /**
     * Stamps date with System.currentTimeMillis at the moment of the call, so insertQuery and
     * updateQuery both record the time of that call. query is also written, which on update sets
     * it to the same text.
     */
    public final ContentValues toContentValues(final String query)
    {
        ContentValues _values;

        _values = new ContentValues();
        _values
            .put
            (
                "query",
                query
            );
        _values
            .put
            (
                "date",
                Long.valueOf(System.currentTimeMillis())
            );

        return (_values);
    }

    public final ArrayList<String> getAllQueries()
    {
        SQLiteDatabase _db;
        ArrayList<String> _result;
        Cursor _cursor;

        _db = DatabaseHolder
            .getHelper()
            .getReadableDatabase();
        _result = new ArrayList<String>();
        // SELECT * returns the columns in table order id, query, date, so index 1 below is the
        // query text. The list comes out newest first.
        _cursor = _db
            .rawQuery
            (
                ("SELECT * FROM SearchHistory ORDER BY date DESC"),
                // Values for the WHERE clause
                null
            );

        while (_cursor.moveToNext())
        {
            _result.add(_cursor.getString(1));
        }
        _cursor.close();

        return (_result);
    }

    public ArrayList<String> getRecentQueries()
    {
        SQLiteDatabase _db;
        ArrayList<String> _result;
        Cursor _cursor;

        _db = DatabaseHolder
            .getHelper()
            .getReadableDatabase();
        _result = new ArrayList<String>();
        // The concatenation produces "LIMIT 5", so at most five texts come back: the ones with the
        // largest dates. Rows with equal dates have no fixed order, so which of them make the cut
        // can vary.
        _cursor = _db
            .rawQuery
            (
                (("SELECT * FROM SearchHistory ORDER BY date DESC LIMIT ")
                    + Integer.toString(5)),
                // Values for the WHERE clause
                null
            );

        while (_cursor.moveToNext())
        {
            _result.add(_cursor.getString(1));
        }
        _cursor.close();

        return (_result);
    }

    public final void insertQuery(final String query)
    {
        ContentValues _values;
        SQLiteDatabase _db;

        _values = this
            .toContentValues(query);

        _db = DatabaseHolder
            .getHelper()
            .getWritableDatabase();
        _db
            .insert
            (
                "SearchHistory",
                null,
                _values
            );
    }

    public final boolean queryExists(final String query)
    {
        SQLiteDatabase _db;
        boolean _result;
        Cursor _cursor;

        _db = DatabaseHolder
            .getHelper()
            .getReadableDatabase();
        _cursor = _db
            .query
            (
                "SearchHistory",
                // columns
                new String[]
                {
                    "id",
                    "query"
                },
                // columns for the WHERE clause
                "query=?",
                // values for the WHERE clause
                new String[]
                {
                    query
                },
                // don't group the rows
                null,
                // don't filter by row groups
                null,
                // The sort order
                null,
                // no LIMIT clause
                null
            );
        // True when any row has this exact text.
        _result = _cursor.moveToNext();
        _cursor.close();

        return (_result);
    }

    // keeps only the five most recent queries
    public final void removeOutdated()
    {
        ArrayList<String> _allList;
        ArrayList<String> _recList;
        Set<String> _setAll;
        Set<String> _setRec;
        Iterator<String> _it;

        _allList = this.getAllQueries();
        _recList = this.getRecentQueries();

        // Converting to sets drops duplicate texts. Every text in the full list that is not among
        // the recent ones is then deleted by text. For example, seven distinct queries a to g
        // saved in that order leave c to g. An older row that shares its text with a recent one
        // also survives, because deletion goes by text.
        _setAll = new HashSet<String>(_allList);
        _setRec = new HashSet<String>(_recList);
        _it = _setAll.iterator();

        while (_it.hasNext())
        {
            String _query;

            _query = _it.next();

            if (!(_setRec.contains(_query)))
            {
                deleteByQuery(_query);
            }
        }
    }

    public void saveQuery(final String query)
    {
        // A query that already exists only gets a new timestamp, which moves it to the top of the
        // recent list instead of adding a second row. For example, saving "piano" again after four
        // other searches keeps "piano" in history.
        if (this.queryExists(query))
            updateQuery(query);
        else
            insertQuery(query);

        // Runs after the write, so the query just saved already carries the newest date and counts
        // as recent when the trimming is decided.
        this.removeOutdated();
    }

    public final void updateQuery(final String query)
    {
        ContentValues _values;
        SQLiteDatabase _db;

        _values = this
            .toContentValues(query);

        _db = DatabaseHolder
            .getHelper()
            .getWritableDatabase();
        // Refreshes the date on every row with this exact text, so all of them move to the newest
        // time together.
        _db
            .update
            (
                "SearchHistory",
                _values,
                "query=?",
                new String[]{query}
            );
    }
}
