/*
 * Opens an SQLCipher-encrypted database of verbs, conjugation tables and favorites, and keeps the
 * helper, the open database, the key and the directory path in static fields that every method
 * shares. initialize must run first: it loads the native libraries, stores the key, copies the
 * bundled asset file into the app's databases directory when that file cannot be opened, and then
 * opens it. Opening a file with an older schema version calls onUpgrade, which only sets a flag.
 * initialize then reads the favorites, overwrites the file with the bundled copy and inserts the
 * favorites again. The query and exec methods reopen the database with the stored key whenever it
 * has been closed.
 */
package app.dev.conjugaison_verbe_francaise;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ConjugationDbHelper extends SQLiteOpenHelper {

    private static ConjugationDbHelper instance=null;
    private static SQLiteDatabase database;
    private static String password;
    private static String dbPath;
    /**
     * Shared result of the latest queryRaw; a failed query leaves it null, so that call returns
     * null.
     */
    static Cursor lastCursor;
    /**
     * Set to 1 by onUpgrade while initialize opens the database, and cleared only after the
     * favorites have been restored.
     */
    private static int needsMigration=0;
    ConjugationDbHelper( Context con){
        // Schema version 4: opening a file stored with a lower version goes through onUpgrade.
        super(con, "encrypted_DB", null, 4);
        // Both branches end in a slash, so getDatabasePath can append the file name directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            dbPath = con.getApplicationInfo().dataDir + "/databases/";
        }
        else{
            dbPath = "/data/data/" + con.getPackageName() + "/databases/";
        }
    }
    public Cursor queryVerbs() throws Exception{

        return queryRaw(String.format("select * from '%s' order by verbe;", "VERBES"));
    }
    public Cursor queryInformations(int verbId) throws Exception{


        return queryRaw(String.format("select * from '%s' where id=%s", "INFORMATIONS", String.valueOf(verbId)));
    }
    /**
     * Returns seven cursors in a fixed order, from INDICATIF at index 0 to GERONDIF at index 6,
     * and callers read them by index; unlike queryRaw, failures here are thrown to the caller.
     */
    public static Cursor[] queryConjugations(int verbId){

        if(!database.isOpen()){
            database= instance.getWritableDatabase(password);
        }
        String QUERY = "Select * from '%s' where id=%s";
        Cursor[] conjugations=new Cursor[7];
        int i=0;
        conjugations[i++] = database.rawQuery(String.format(QUERY, "INDICATIF", String.valueOf(verbId)), null);
        conjugations[i++] = database.rawQuery(String.format(QUERY, "SUBJONCTIF", String.valueOf(verbId)), null);
        conjugations[i++] = database.rawQuery(String.format(QUERY, "CONDITIONNEL", String.valueOf(verbId)), null);
        conjugations[i++] = database.rawQuery(String.format(QUERY, "IMPERATIF", String.valueOf(verbId)), null);
        conjugations[i++] = database.rawQuery(String.format(QUERY, "PARTICIPE", String.valueOf(verbId)), null);
        conjugations[i++] = database.rawQuery(String.format(QUERY, "INFINITIF", String.valueOf(verbId)), null);
        conjugations[i++] = database.rawQuery(String.format(QUERY, "GERONDIF", String.valueOf(verbId)), null);
        return conjugations;
    }
    public static Cursor queryRaw(String query){

        try{
        if(!database.isOpen()){
        database= instance.getWritableDatabase(password);
        }

        // Cleared first so that a query that throws returns null rather than the previous cursor.
        lastCursor=null;
        lastCursor=database.rawQuery(query,null);
        } catch (Exception ex){
            System.out.println("DB ERROR  "+ ex.getMessage());
            ex.printStackTrace();
        }
        return lastCursor;
    }


    public static final ConjugationDbHelper getInstance(Context con,String key){
        initialize(con,key);
        return instance;
    }
    static void initialize(Context con,String key) {
        // Only the first call does any work, so a later call with another key changes nothing.
        if (instance == null) {
            SQLiteDatabase.loadLibs(con);
            password=key;
            // The constructor sets dbPath, which isDatabaseExisting and the copy read.
            new ConjugationDbHelper(con);
            // Returns false both for a missing file and for one the key cannot open, and either
            // case writes the asset copy.
            if(!isDatabaseExisting(con)) {
                try {
                    copyDatabaseFromAssets(con);
                } catch(IOException ex){
                    System.out.println("encrypted_DB does not exists ");
                }
            }
            instance = new ConjugationDbHelper(con);
            // This open is what can trigger onUpgrade and so set needsMigration before the check
            // below.
            database=instance.getReadableDatabase(password);
            // After an upgrade, replace the database with the bundled copy and restore the favorites
            if(needsMigration==1) {
                try {
                    // Favorites are read before the file is overwritten by the bundled copy.
                    // Cursors are lazy: moving to the first row before the close fills it.
                    Cursor favorites=queryFavorites();
                    favorites.moveToFirst();
                    database.close();
                    copyDatabaseFromAssets(con);
                    instance = new ConjugationDbHelper(con);
                    database=instance.getWritableDatabase(password);
                    createFavoriteTable();

                    // On an empty table moveToFirst leaves the cursor after the last row, so
                    // nothing is inserted.
                    while(!favorites.isAfterLast()){
                        // Column 0 holds the verb id and column 1 holds the verb text, following
                        // the FAVORITE table layout.
                        addFavorite(favorites.getInt(0),favorites.getString(1));
                        favorites.moveToNext();
                    }
                    favorites.close();
                    needsMigration=0;
                }catch (IOException ex){
                    ex.printStackTrace();
                }

            }
            // Runs on every first initialization so that a freshly copied file gains the table; IF
            // NOT EXISTS makes the repeat harmless.
            try {

                createFavoriteTable();
            } catch(Exception ex){
                System.out.println("Error create Fav :" + ex.getMessage());
            }

        }



    }
  public static Cursor queryFavorites(){
      return queryRaw(String.format("Select * from %s", "FAVORITE"));
    }
    public static void addFavorite(int id,String verb){

        try {
            // id is the primary key, so adding the same id twice fails; execSql prints that error
            // and returns normally.
            execSql(String.format("insert into %s values(%s,\"%s\")", "FAVORITE",String.valueOf(id),verb));
        } catch(Exception ex){
            System.out.println("Add fav error :" + ex.getMessage());
        }
    }
    public static void deleteFavorite(int id){

        try {
            execSql(String.format("delete from %s where id=%s", "FAVORITE",String.valueOf(id)));
        } catch(Exception ex){
            System.out.println("delete fav error :" + ex.getMessage());
        }
    }
    public static void createFavoriteTable(){

        // The foreign key ties each favorite to a row of VERBES by id.
        execSql("CREATE TABLE IF NOT EXISTS FAVORITE(id INTEGER PRIMARY KEY,VARCHAR verb, FOREIGN KEY(id) REFERENCES VERBES(id))");
    }
    public static void execSql(String sql){
        try {
            if (!database.isOpen()) {
                database = instance.getWritableDatabase(password);
            }
            database.execSQL(sql);
        }
        catch (Exception ex){
          System.out.println("DB ERROR  "+ ex.getMessage());
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only records that an upgrade is due; the file is replaced in initialize after the open
        // has returned.
        if(newVersion>oldVersion){
            needsMigration=1;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    @Override
    public synchronized void close() {
        // Closes the static connection as well; later queries reopen it through their isOpen
        // checks.
        super.close();
        database.close();
    }

    private static String getDatabasePath(Context con) {
        return dbPath + "encrypted_DB";
    }
    public static boolean isDatabaseExisting(Context con) {
        SQLiteDatabase db = null;
        try {
            // db stays null when the open throws, so the return value reports whether the file
            // opened with this key.
            db = SQLiteDatabase.openDatabase(getDatabasePath(con), password, null, 0);
            db.close();
        } catch(SQLiteException ex) {
            System.out.println("encrypted_DB does not exists");
        }
        return db != null;
    }

    private static void copyDatabaseFromAssets(Context con) throws IOException {
        InputStream is = con.getAssets().open("encrypted_DB");
        String dbFilePath = getDatabasePath(con);

        // Check if DB directory exists, if not create it.
        File dirForDB = new File(dbPath);
        if (dirForDB.exists() == false) {
            dirForDB.mkdir();
        }

        // Streams used for copying the database
        OutputStream os = new FileOutputStream(dbFilePath);
        // Copies in 1 KB chunks until read reports no more bytes.
        byte[] buffer = new byte[1024];
        int length;

        // Copy the contents from assets to internal storage
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }

        // Close the streams
        os.flush();
        os.close();
        is.close();

        System.out.println("encrypted_DB copied");
    }

}
