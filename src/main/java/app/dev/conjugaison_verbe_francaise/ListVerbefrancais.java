/*
 * Shows every verb and opens its conjugation on a tap. onCreate sets the saved day/night theme
 * before inflating the layout. It then gets the shared database helper with a key from the remote
 * config defaults and copies each row of queryVerbs into two parallel lists, ids and names,
 * indexed like the list rows. The adapter shows the names; a tap takes the id at the same position
 * and checks the favourite table at that moment.
 */
package app.dev.conjugaison_verbe_francaise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Lists every verb of table VERBES. A tap opens its conjugation tables with the extras "id",
 * "verb" and "fav".
 */
public class ListVerbefrancais extends AppCompatActivity {
    ConjugationDbHelper database;
    FirebaseRemoteConfig remoteConfig;
    private String configKey = "STR";
    SharedPreferences prefs;
    ArrayList<Integer> verbIds = new ArrayList<>();
    ArrayList<String> verbs = new ArrayList<>();

    /** Read at tap time, so the state a conjugation screen changed is passed on. */
    boolean isFavorite(int verbId) {
        // Linear scan of every favourite row, matching column 0 against the id; the finally closes
        // the cursor on both return paths.
        Cursor cursor = ConjugationDbHelper.queryFavorites();
        if (cursor == null) return false;
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getInt(0) == verbId) return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /************* Day/Night Mode, It must be here ****************/
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // An unset "mode" means day mode; the theme is chosen before super.onCreate and
        // setContentView so the views inflate with it.
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("mode", AppCompatDelegate.MODE_NIGHT_NO));
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.DarkTheme);
        } else setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_verbe);
        /************************* Database **************************/
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.default_data);
            // The key is whatever the defaults resource holds under configKey, since nothing is
            // fetched before this read.
            database = ConjugationDbHelper.getInstance(this, remoteConfig.getString(configKey));
            Cursor cursor = database.queryVerbs();
            // Ids and names are added in step, column 0 then column 1, so list position i maps to
            // verbIds.get(i); ids need not follow list order, e.g. the third verb shown, parler,
            // has id 1.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                verbIds.add(cursor.getInt(0));
                verbs.add(cursor.getString(1));
            }
            cursor.close();
        } catch (Exception e) {
            System.out.print("error lDatabaseHelper.getInstance :" + e.getMessage());
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, verbs));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent conjugation = new Intent(getApplicationContext(), ConjugaisonVerbeActivity.class);
                conjugation.putExtra("id", verbIds.get(position));
                conjugation.putExtra("verb", verbs.get(position));
                conjugation.putExtra("fav", isFavorite(verbIds.get(position)));
                startActivity(conjugation);
            }
        });
    }
}
