// Stand-in for SQLCipher's SQLiteDatabase (its native library does not load on a JVM). It hands
// on to Android's own android.database.sqlite, which does no encryption: only the empty key,
// with which SQLCipher opens a plain SQLite file, is accepted.
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {
    public interface CursorFactory {
    }

    private static class PlainCursor extends CursorWrapper implements Cursor {
        PlainCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * This has an empty body here, unlike SQLCipher, whose loadLibs loads its native libraries.
     */
    public static void loadLibs(Context context) {
    }

    /** Flags as Android's: 0 opens an existing file for reading and writing. */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        if (password != null && !password.isEmpty()) {
            throw new SQLiteException("file is not a database: this stand-in does no encryption", null);
        }
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new PlainCursor(db.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
