// Stand-in for SQLCipher's SQLiteOpenHelper, on the SQLiteDatabase stand-in: the first open
// creates the file and calls onCreate; a file of an older user_version calls onUpgrade; then the
// file takes this helper's version.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    /**
     * The factory argument is not kept or used here, unlike SQLCipher, whose helper passes it on
     * when opening.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), password, null,
                android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY);
        int oldVersion = db.db.getVersion();
        if (oldVersion != version) {
            db.db.beginTransaction();
            try {
                if (oldVersion == 0) {
                    onCreate(db);
                } else if (oldVersion < version) {
                    onUpgrade(db, oldVersion, version);
                }
                db.db.setVersion(version);
                db.db.setTransactionSuccessful();
            } finally {
                db.db.endTransaction();
            }
        }
        database = db;
        return db;
    }

    /**
     * This always opens for writing here, unlike SQLCipher, whose helper falls back to a read-only
     * open when the writable open fails.
     */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
