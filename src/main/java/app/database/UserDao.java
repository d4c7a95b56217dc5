/*
 * Keeps login accounts in the SQLite table Users through the shared DatabaseHolder helper. The
 * constructor creates the table, and getInstance keeps one lazily built instance. A row is
 * identified by user name together with login type: userExists and updateUser both select on those
 * two columns, so one name may hold a separate row for each type. saveUser and updateLogin call
 * activate on the account before the lookup, and getLatestUser returns the single row with the
 * largest date.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.login.UserAccount;
import storage.DatabaseHolder;

public class UserDao
{
    public static UserDao instance;
    /**
     * Schema statements run by the constructor. "if not exists" lets later constructions run
     * without error or data loss.
     */
    public final String[] createSql;

    public UserDao()
    {
        createSql = new String[]{("create table if not exists Users(id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, logintype INTEGER, password TEXT, access TEXT, refresh TEXT, headimg TEXT, date INTEGER, islogin INTEGER)")};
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
     * Synchronized, so concurrent first calls cannot create two instances, and only the first one
     * runs the schema statements.
     */
    public static synchronized UserDao getInstance()
    {
        if (instance == null)
            instance = new UserDao();

        return (instance);
    }

    /**
     * Rows are written by column name here but read back by index in getLatestUser, so the pairing
     * of columns and accessors here must change together with the argument order getLatestUser
     * passes to UserAccount.create.
     */
    public final ContentValues toContentValues(final UserAccount usr)
    {
        ContentValues _values;

        _values = new ContentValues();
        _values
            .put
            (
                "logintype",
                Integer.valueOf(usr.getType())
            );
        _values
            .put
            (
                "user",
                usr.getName()
            );
        _values
            .put
            (
                "password",
                usr.getToken()
            );
        _values
            .put
            (
                "access",
                usr.getPhone()
            );
        _values
            .put
            (
                "refresh",
                usr.getPassword()
            );
        _values
            .put
            (
                "headimg",
                usr.getNickName()
            );
        _values
            .put
            (
                "date",
                Long.valueOf(usr.getTime())
            );
        _values
            .put
            (
                "islogin",
                Integer.valueOf(usr.getStatus())
            );

        return (_values);
    }

    public UserAccount getLatestUser()
    {
        SQLiteDatabase _db;
        Cursor _cursor;
        UserAccount _result;

        _db = DatabaseHolder
            .getHelper()
            .getReadableDatabase();
        // Sorting by date descending with LIMIT "1" returns at most one row, the one with the
        // largest date. When dates tie, SQL leaves the choice of row unspecified.
        _cursor = _db
            .query
            (
                "Users",
                // Columns
                new String[]
                {
                    "id",
                    "user",
                    "logintype",
                    "password",
                    "access",
                    "refresh",
                    "headimg",
                    "date",
                    "islogin"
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
                "1"
            );
        // Stays null when the table is empty, so callers get null rather than an exception when no
        // account has been saved.
        _result = null;

        while (_cursor.moveToNext())
        {
            // Columns 1 to 8 follow the projection order user, logintype, password, access,
            // refresh, headimg, date, islogin, and are passed to create in that order.
            _result = UserAccount.create
            (
                _cursor.getString(1),
                _cursor.getInt(2),
                _cursor.getString(3),
                _cursor.getString(4),
                _cursor.getString(5),
                _cursor.getString(6),
                _cursor.getLong(7),
                _cursor.getInt(8)
            );
            // Stops after the first row. With LIMIT 1 there is never a second row.
            break;
        }
        _cursor.close();

        return (_result);
    }

    public void insertUser(final UserAccount usr)
    {
        ContentValues _values;
        SQLiteDatabase _db;

        _values = this
            .toContentValues(usr);

        _db = DatabaseHolder
            .getHelper()
            .getWritableDatabase();
        // A null nullColumnHack is passed and AUTOINCREMENT assigns id. Inserting a name and type
        // pair that already has a row creates a second row for it.
        _db
            .insert
            (
                "Users",
                null,
                _values
            );
    }

    public boolean userExists(final UserAccount usr)
    {
        SQLiteDatabase _db;
        boolean _result;
        Cursor _cursor;

        _db = DatabaseHolder
            .getHelper()
            .getReadableDatabase();
        // selectionArgs are strings, so the type is bound as decimal text; type 2 becomes "2".
        // Because the bound value has no affinity, SQLite compares it numerically against the
        // INTEGER column logintype.
        _cursor = _db
            .query
            (
                "Users",
                // columns
                new String[]
                {
                    "user",
                    "logintype"
                },
                // columns for the WHERE clause
                "user=? and logintype=?",
                // values for the WHERE clause
                new String[]
                {
                    usr.getName(),
                    Integer.toString(usr.getType())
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
        // True when any row matches both the name and the type.
        _result = _cursor.moveToNext();
        _cursor.close();

        return (_result);
    }

    public void saveUser(final UserAccount usr)
    {
        // activate runs before the lookup, so the row that is written carries whatever state
        // activate leaves on the object, whether the row is updated or newly inserted.
        usr.activate();

        if (this.userExists(usr))
            updateUser(usr);
        else
            insertUser(usr);
    }

    /**
     * Writes only when a row with the same name and type exists. In that case the account is
     * activated, then deactivated, and the row is overwritten. When there is no match, nothing is
     * written and the object keeps the state activate gave it.
     */
    public void updateLogin(final UserAccount usr)
    {
        usr.activate();

        if (this.userExists(usr))
        {
            usr.deactivate();
            this.updateUser(usr);
        }
    }


    public void updateUser(final UserAccount usr)
    {
        ContentValues _values;
        SQLiteDatabase _db;

        _values = this
            .toContentValues(usr);

        _db = DatabaseHolder
            .getHelper()
            .getWritableDatabase();
        // Overwrites every column except id in all rows matching the pair, including user and
        // logintype, which are rewritten with the same values.
        _db
            .update
            (
                "Users",
                _values,
                "user=? and logintype=?",
                new String[]{usr.getName(), Integer.toString(usr.getType())}
            );
    }
}
