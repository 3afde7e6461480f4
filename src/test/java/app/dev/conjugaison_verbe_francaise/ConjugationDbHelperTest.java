/*
 * Robolectric tests of the static database helper against the bundled asset. On first run the file
 * "encrypted_DB" is copied into the databases folder, and the verb, conjugation, information and
 * favourite queries return the asset's rows. A file at an older user version is replaced, keeping
 * its favourites, and repeated addFavorite calls store one row per id. resetHelper, also used by
 * the screen tests, must run before each test so getInstance starts afresh.
 */
package app.dev.conjugaison_verbe_francaise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.sqlcipher.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConjugationDbHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * The helper keeps its connection and folder in static fields, which outlive each test's app.
     * Cleared, they are as in a fresh process that no splash screen has run in.
     */
    static void resetHelper() throws Exception {
        // These names must match the helper's private static fields; after a rename
        // getDeclaredField throws NoSuchFieldException and every test that resets fails.
        for (String name : new String[]{"instance", "database", "dbPath"}) {
            Field field = ConjugationDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetHelper();
    }

    static String column(Cursor cursor, int row, int column) {
        // Moves the shared cursor, so each call reads one row; row and column are zero-based.
        cursor.moveToPosition(row);
        return cursor.getString(column);
    }

    @Test
    public void firstRunCopiesAssetAndQueriesReturnItsRows() throws Exception {
        File file = context.getDatabasePath("encrypted_DB");
        assertFalse(file.exists());
        ConjugationDbHelper helper = ConjugationDbHelper.getInstance(context, "");
        assertTrue(file.exists());

        Cursor verbs = helper.queryVerbs();
        assertEquals(4, verbs.getCount());
        assertEquals("aller", column(verbs, 0, 1));
        assertEquals("prendre", column(verbs, 3, 1));

        Cursor[] tables = ConjugationDbHelper.queryConjugations(1);
        // One row per table for verb 1; table i must have columns[i] columns, which is one more
        // than the rows the conjugation screen shows for that mood.
        int[] columns = {9, 5, 4, 3, 3, 3, 3};
        for (int i = 0; i < 7; i++) {
            assertEquals(1, tables[i].getCount());
            assertEquals(columns[i], tables[i].getColumnCount());
        }
        assertTrue(column(tables[0], 0, 1).startsWith("je parl<e>_tu parl<es>"));
        assertEquals("en parl<ant>", column(tables[6], 0, 1));
        // Verb 4 has no gerund row, so the seventh table is empty; the screen test checks that its
        // gerund section is hidden.
        assertEquals(0, ConjugationDbHelper.queryConjugations(4)[6].getCount());

        Cursor info = helper.queryInformations(3);
        assertEquals("1", column(info, 0, 2));
        assertEquals(0, ConjugationDbHelper.queryFavorites().getCount());
    }

    @Test
    public void olderFileIsReplacedAndItsFavoritesComeBack() throws Exception {
        File file = context.getDatabasePath("encrypted_DB");
        file.getParentFile().mkdirs();
        // Built with the platform SQLite, unencrypted, at user version 3 and holding one
        // favourite, so getInstance has an older file to replace.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE FAVORITE(id INTEGER PRIMARY KEY, verb)");
        old.execSQL("INSERT INTO FAVORITE VALUES(3, 'aller')");
        old.setVersion(3);
        old.close();

        ConjugationDbHelper helper = ConjugationDbHelper.getInstance(context, "");

        assertEquals(4, helper.queryVerbs().getCount());
        Cursor favorites = ConjugationDbHelper.queryFavorites();
        assertEquals(1, favorites.getCount());
        assertEquals("aller", column(favorites, 0, 1));
    }

    @Test
    public void favoriteIsKeptOnceAndDeleted() throws Exception {
        ConjugationDbHelper.getInstance(context, "");
        ConjugationDbHelper.addFavorite(2, "finir");
        // The second call with the same id must not add a row.
        ConjugationDbHelper.addFavorite(2, "finir");
        assertEquals(1, ConjugationDbHelper.queryFavorites().getCount());
        ConjugationDbHelper.deleteFavorite(2);
        assertEquals(0, ConjugationDbHelper.queryFavorites().getCount());
    }
}
