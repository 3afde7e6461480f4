/*
 * Shows details for one verb: its group, auxiliary, verb type, synonyms and definition, all taken
 * from the first row that queryInformations returns for the "id" extra. It applies the saved
 * theme, opens the database with the same remote-config string as the conjugation screen and loads
 * one banner. It also increments the shared "inter" counter that ConjugaisonVerbeActivity uses to
 * decide when to load an interstitial.
 */
package app.dev.conjugaison_verbe_francaise;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.sqlcipher.Cursor;

public class Information extends AppCompatActivity {
    TextView groupeView, auxiliaryView, verbTypeView, synonymView, definitionView;
    ConjugationDbHelper database;
    Cursor cursor;
    FirebaseRemoteConfig remoteConfig;
    LinearLayout adContainer;
    private String configKey = "STR";
    int adFallbackDone = 0;
    com.facebook.ads.AdView facebookBanner;
    SharedPreferences prefs;

    /**
     * Network 1 loads a Facebook banner and anything else loads AdMob. A failure switches to the
     * other network once, and adFallbackDone stops the two from calling each other repeatedly.
     */
    void loadBanner(int network) {
        if (network == 1) {
            facebookBanner = new com.facebook.ads.AdView(Information.this, "YOUR_FACEBOOK_INFO_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adContainer.addView(facebookBanner);
            facebookBanner.loadAd();
            facebookBanner.loadAd(facebookBanner.buildLoadAdConfig()
                    .withAdListener(new AbstractAdListener() {
                        @Override
                        public void onError(com.facebook.ads.Ad ad, AdError adError) {
                            super.onError(ad, adError);
                            if (adFallbackDone == 0) {
                                loadBanner(2);
                                adFallbackDone = 1;
                            }
                        }
                    })
                    .build());
        } else {
            com.google.android.gms.ads.AdView adMobBanner = new com.google.android.gms.ads.AdView(Information.this);
            adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adMobBanner.setAdUnitId("YOUR_ADMOB_INFO_BANNER_AD_UNIT_ID");
            adContainer.addView(adMobBanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobBanner.loadAd(adRequest);
            adMobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (adFallbackDone == 0) {
                        loadBanner(1);
                        adFallbackDone = 1;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /************* Day/Night Mode, It must be here ****************/
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("mode", AppCompatDelegate.MODE_NIGHT_NO));
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.DarkTheme);
        } else setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        groupeView = findViewById(R.id.groupe_verbe);
        auxiliaryView = findViewById(R.id.auxilier);
        verbTypeView = findViewById(R.id.verbe_type);
        synonymView = findViewById(R.id.synonyme);
        definitionView = findViewById(R.id.definition);
        TextView verb = findViewById(R.id.conj_verbe);
        verb.setText(getIntent().getExtras().getString("verb"));
        /************************* Database **************************/
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.default_data);
            database = ConjugationDbHelper.getInstance(this, remoteConfig.getString(configKey));
        } catch (Exception e) {
            System.out.print("error lDatabaseHelper.getInstance :" + e.getMessage());
        }
        int verbId = getIntent().getExtras().getInt("id", 0);
        // finish() does not stop onCreate, so the steps below still run with id 0.
        if (verbId == 0)
            finish();
        adContainer = findViewById(R.id.adContainer2);
        loadBanner(prefs.getInt("adNet", 1));
        try {
            // If database is null, the exception is caught and finish() is called; cursor stays
            // null, and the checks below then skip filling the views.
            cursor = database.queryInformations(verbId);
        } catch (Exception ex) {
            System.out.println("Error selectAll :" + ex.getMessage());
            finish();
        }
        // Get verb informations
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getString(1) != null) {
                // Group "1" gives "Verbe de 1er groupe.", and group "2" gives "Verbe du 2eme
                // groupe.".
                groupeView.setText("Verbe " + (cursor.getString(1).contains("1") ? "de " : "du ") + cursor.getString(1) + (cursor.getString(1).contains("1") ? "er " : "eme ") + "groupe.");
                // The replacements apply to the whole sentence, which has no other digits, so an
                // auxiliary code of "0" reads AVOIR and "1" reads ÊTRE.
                auxiliaryView.setText(("Se conjugue avec l'auxiliaire " + cursor.getString(2)).replace("0", "AVOIR").replace("1", "ÊTRE"));
                verbTypeView.setText("Verbe en " + cursor.getString(3));
                synonymView.setText(cursor.getString(4));
                // Doubling each newline leaves a blank line between the definition's paragraphs.
                definitionView.setText(cursor.getString(5).replace("\n", "\n\n"));
            }
        }
        if (cursor != null) cursor.close();
        ImageButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This visit counts toward the conjugation screen's interstitial threshold, but this
        // screen never loads or shows an interstitial itself.
        int visits = prefs.getInt("inter", 0);
        prefs.edit().putInt("inter", visits + 1).apply();
    }
}
