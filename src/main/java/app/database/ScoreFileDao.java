/*
 * Stores score-file entries in the SQLite table ScoreFiles, reached through the shared helper from
 * DatabaseHolder. The constructor creates the table, and getInstance hands out one lazily built
 * object, so the table exists before any other method runs through that object. toContentValues
 * maps each Entry to a row, and dsKey is the column used for existence checks, updates and
 * deletes. saveScoreFile calls existsByKey to choose between insert and update, while
 * getAllScoreFiles reads every row back, newest date first.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.goods.Entry;
import java.util.ArrayList;
import storage.DatabaseHolder;

public class ScoreFileDao
{
    public static ScoreFileDao instance;
    /**
     * Holds the schema statements the constructor runs. Because of "if not exists", running them
     * again on an existing database does nothing, so building another instance neither fails nor
     * drops rows.
     */
    public final String[] createSql;

    public ScoreFileDao()
    {
        createSql = new String[]{("create table if not exists ScoreFiles(id INTEGER PRIMARY KEY AUTOINCREMENT, dsKey TEXT, name TEXT, author TEXT, date INTEGER, price INTEGER)")};
        String[] _arr;
        int _len, _i;
        SQLiteOpenHelper _helper;

        _helper = DatabaseHolder.getHelper();
        _arr = createSql;
        _len = _arr.length;

        // Each statement runs in array order on the writable database. The table has no unique
        // constraint on dsKey, so duplicate keys are kept out only when rows are written through
        // saveScoreFile.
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
     * Synchronized, so two threads calling at once cannot both see null and build two instances.
     * The first call does the table creation, and later calls return the stored object.
     */
    public static synchronized ScoreFileDao getInstance()
    {
        if (instance == null)
            instance = new ScoreFileDao();

        return (instance);
    }

    /**
     * Removes every row whose dsKey equals key, matching through a bound argument rather than text
     * joined into the SQL. A key with no row deletes nothing.
     */
    public void deleteByKey(final String key)
    {
        DatabaseHolder.getHelper()
            .getWritableDatabase()
            .delete
            (
                "ScoreFiles",
                "dsKey=?",
                new String[]{key}
            );
    }

    // inserts new scorefile or updates old one
    public void saveScoreFile(final Entry entry)
    {
        // The existence check and the write are separate statements with no transaction around
        // them, so two concurrent saves of the same new key can both insert.
        if (this.existsByKey(entry.key))
            updateScoreFile(entry);
        else
            insertScoreFile(entry);
    }

    /**
     * Fills one value for each table column except id, which SQLite assigns. time goes into date
     * boxed as a Long and price as an Integer, so both are stored as integers.
     */
    public final ContentValues toContentValues(final Entry entry)
    {
        ContentValues _values;

        _values = new ContentValues();
        _values
            .put
            (
                "dsKey",
                entry.key
            );
        _values
            .put
            (
                "name",
                entry.name
            );
        _values
            .put
            (
                "author",
                entry.author
            );
        _values
            .put
            (
                "date",
                Long.valueOf(entry.time)
            );
        _values
            .put
            (
                "price",
                Integer.valueOf(entry.price)
            );

        return (_values);
    }

    public ArrayList<Entry> getAllScoreFiles()
    {
        SQLiteDatabase _db;
        ArrayList<Entry> _result;
        Cursor _cursor;

        _db = DatabaseHolder
            .getHelper()
            .getReadableDatabase();
        _result = new ArrayList<Entry>();
        // With no selection, grouping or limit, the query returns the whole table. "date desc"
        // puts the largest date first: dates 300, 100 and 200 come out as 300, 200, 100.
        _cursor = _db
            .query
            (
                "ScoreFiles",
                // Columns
                new String[]
                {
                    "id",
                    "dsKey",
                    "name",
                    "author",
                    "date",
                    "price"
                },
                // Columns for the WHERE clause
                null,
                // Values for the WHERE clause
                null,
                // don't group the rows
                null,
                // don't filter by row groups
                null,
                // The sort order
                "date desc",
                // LIMIT clause
                null
            );

        // Indexes follow the projection above: 1 dsKey, 2 name, 3 author, 4 date, 5 price, passed
        // to Entry in that order. An empty table skips the loop and returns an empty list.
        while (_cursor.moveToNext())
        {
            _result.add
            (
                new Entry
                (
                    _cursor.getString(1),
                    _cursor.getString(2),
                    _cursor.getString(3),
                    _cursor.getLong(4),
                    _cursor.getInt(5)
                )
            );
        }
        // Releases the cursor. This line is reached only if none of the reads above throws.
        _cursor.close();

        return (_result);
    }

    public void insertScoreFile(final Entry entry)
    {
        ContentValues _values;
        SQLiteDatabase _db;

        _values = this
            .toContentValues(entry);

        _db = DatabaseHolder
            .getHelper()
            .getWritableDatabase();
        // A null nullColumnHack is passed and AUTOINCREMENT assigns id. Calling this directly for
        // a key that already has a row adds a second row with the same dsKey.
        _db
            .insert
            (
                "ScoreFiles",
                null,
                _values
            );
    }

    public boolean existsByKey(final String key)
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
                "ScoreFiles",
                // columns
                new String[]
                {
                    "dsKey"
                },
                // columns for the WHERE clause
                "dsKey=?",
                // values for the WHERE clause
                new String[]
                {
                    key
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
        // moveToNext returns true when at least one row matched, so the result tells only whether
        // a row exists, not how many.
        _result = _cursor.moveToNext();
        _cursor.close();

        return (_result);
    }

    public void updateScoreFile(final Entry entry)
    {
        ContentValues _values;
        SQLiteDatabase _db;

        _values = this
            .toContentValues(entry);

        _db = DatabaseHolder
            .getHelper()
            .getWritableDatabase();
        // Changes only rows whose dsKey equals entry.key. A key with no row updates nothing.
        _db
            .update
            (
                "ScoreFiles",
                _values,
                "dsKey=?",
                new String[]{entry.key}
            );
    }
}
