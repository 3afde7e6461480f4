/*
 * Shows the full conjugation of one verb, chosen by the "id" intent extra. onCreate applies the
 * saved theme and opens the database with a remote-config string. It then asks queryConjugations
 * for an array of cursors and passes each one to populateTenses, which adds one row per tense with
 * its own speech button. A Runnable posted to the main thread wires the buttons, creates the
 * French TextToSpeech engine and counts the visit for the interstitial. The shared preferences
 * hold the "inter" visit counter and the "adNet" choice, where 1 means Facebook and anything else
 * means AdMob; loadInterstitial and showInterstitial both read "adNet".
 */
package app.dev.conjugaison_verbe_francaise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import net.sqlcipher.Cursor;

public class ConjugaisonVerbeActivity extends AppCompatActivity {

    LinearLayout participeContainer, imperatifContainer, infinitifContainer, indicatifContainer, gerondifContainer, subjonctifContainer, conditionnelContainer;
    ConjugationDbHelper database;
    TextToSpeech textToSpeech;
    Context context;
    /**
     * Slider positions shared by every speech button on the screen; they are divided by 50 before
     * use, so 50 gives the normal pitch and rate of 1.0.
     */
    float pitch, speechRate;
    ImageButton backButton, favButton;
    CardView gerondifCard;
    /**
     * Holds the labels of the last mood assigned in onCreate; the participe, infinitif and
     * gérondif sections reuse whatever array it holds then.
     */
    String[] tenseLabels;
    FirebaseRemoteConfig remoteConfig;
    Button moreInfoButton;
    LinearLayout adContainer;
    private String configKey = "STR";
    /**
     * Starts at 0 and becomes 1 after the first switch between ad networks, so a banner failure
     * changes network at most once per activity instance.
     */
    int adFallbackDone = 0;
    AdRequest adRequest;
    private InterstitialAd interstitialAd;
    com.facebook.ads.InterstitialAd facebookInterstitial;
    SharedPreferences prefs;
    com.facebook.ads.AdView facebookBanner;

    /**
     * Strips newlines from the end of the text, since Html.fromHtml output can end in line breaks
     * from block tags. The input must contain at least one character that is not a newline,
     * because the loop reads charAt(length - 1) without checking the length.
     */
    private CharSequence stripTrailingNewlines(CharSequence s) {
        while (s.charAt(s.length() - 1) == '\n') {
            s = s.subSequence(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Reads only the first row of the cursor and skips column 0. Each column from 1 to columnCount
     * - 1 becomes one inflated row labelled labels[i - 1], so labels needs at least columnCount -
     * 1 entries; for example, 8 indicatif labels fit 9 columns.
     */
    public void populateTenses(LinearLayout container, Cursor cursor, String[] labels) {
        View view;
        TextView tense, conjugation;
        cursor.moveToFirst();
        for (int i = 1; i < cursor.getColumnCount(); i++) {
            view = getLayoutInflater().inflate(R.layout.conjug, null);
            tense = view.findViewById(R.id.temps);
            conjugation = view.findViewById(R.id.webView);
            final Button speechBtn = view.findViewById(R.id.speech);
            conjugation.setTextSize(prefs.getInt("size", 15));
            tense.setText(labels[i - 1]);
            // Cells come in two formats. Cells containing "<p>" are already HTML and only have
            // their bold text recoloured. In other cells, angle brackets mark the highlighted
            // parts and "_" marks a line break; for example "je <mange>_tu <manges>" shows two
            // lines with orange endings.
            if (cursor.getString(i).contains("<p>"))
                conjugation.setText(stripTrailingNewlines(Html.fromHtml(cursor.getString(i).replace("<b>", "<b><font color='#FF6633'>").replace("</b>", "</font></b>"))));
            else
                conjugation.setText(stripTrailingNewlines(Html.fromHtml(cursor.getString(i).replaceAll("<([^>]*)>", "<b><font color='#FF6633'>$1</font></b>").replace("_", "<br/>"))));
            // Takes the rendered text without markup and captures it in this row's listener, so
            // each button speaks only its own tense and the cursor can be closed later.
            final String text = conjugation.getText().toString();
            speechBtn.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Pitch and rate are scaled by 50 here: a pitch of
                                                 // 50 gives 1.0, and 25 gives 0.5. QUEUE_FLUSH cuts
                                                 // off any speech still playing.
                                                 textToSpeech.setPitch(pitch / 50);
                                                 textToSpeech.setSpeechRate(speechRate / 50);
                                                 textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                                             }
                                         }
            );
            // A long press opens sliders that start at the current values. Applied values go into
            // the shared fields, so they change every speech button and last until the activity is
            // recreated, which resets them to 50.
            speechBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_pop, null);
                    builder.setView(dialogView);
                    final SeekBar pitchBar = dialogView.findViewById(R.id.pitch);
                    final SeekBar speedBar = dialogView.findViewById(R.id.speed);
                    pitchBar.setProgress((int) pitch);
                    speedBar.setProgress((int) speechRate);
                    builder.setPositiveButton("Appliquer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pitch = pitchBar.getProgress();
                            speechRate = speedBar.getProgress();
                            // Clamps both values to at least 10, so the scaled pitch and rate
                            // never drop below 0.2; a slider left at 0 would otherwise give 0.
                            pitch = pitch < 10 ? 10 : pitch;
                            speechRate = speechRate < 10 ? 10 : speechRate;


                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return true;
                }
            });
            container.addView(view);
        }
    }

    /**
     * Trace with a fresh counter: calls store 1, 2 and 3, and the fourth call, which reads 3,
     * loads an ad. The counter is reset only when an ad is shown, so every later visit loads again
     * until one is displayed. Information also increments "inter".
     */
    public void maybeShowInterstitial() {
        int visits = prefs.getInt("inter", 0);
        if (visits > 2) {
            loadInterstitial(prefs.getInt("adNet", 1));
        } else prefs.edit().putInt("inter", visits + 1).apply();
    }

    /**
     * network == 1 uses the Facebook banner, anything else uses AdMob. On failure it switches to
     * the other network once. adFallbackDone stops the two from calling each other in a loop.
     */
    void loadBanner(int network) {
        // Each call adds a new view to adContainer, so after a fallback the container holds the
        // views of both networks.
        if (network == 1) {
            facebookBanner = new com.facebook.ads.AdView(ConjugaisonVerbeActivity.this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adContainer.addView(facebookBanner);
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
            com.google.android.gms.ads.AdView adMobBanner = new com.google.android.gms.ads.AdView(ConjugaisonVerbeActivity.this);
            adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adMobBanner.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            adContainer.addView(adMobBanner);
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

    /**
     * Only loads the ad; the result is kept in facebookInterstitial or interstitialAd for
     * showInterstitial to use. Unlike loadBanner, a failure does not switch networks.
     */
    void loadInterstitial(int network) {
        if (network == 1) {
            facebookInterstitial = new com.facebook.ads.InterstitialAd(ConjugaisonVerbeActivity.this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
            facebookInterstitial.loadAd();
        } else {
            InterstitialAd.load(getApplicationContext(),
                    "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing the field on failure keeps an earlier loaded AdMob ad from
                            // being shown after a later load fails.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            interstitialAd = ad;
                        }
                    }
            );
        }
    }

    /**
     * network must match the one passed to loadInterstitial, because each branch checks only its
     * own ad object.
     */
    void showInterstitial(int network) {
        if (network == 1) {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
                // The visit counter is reset only when an ad is actually displayed.
                prefs.edit().putInt("inter", 0).apply();
            }
        } else {
            if (interstitialAd == null) return;
            if (interstitialAd != null) {
                interstitialAd.show(ConjugaisonVerbeActivity.this);
                prefs.edit().putInt("inter", 0).apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        textToSpeech.stop();
        showInterstitial(prefs.getInt("adNet", 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /************* Day/Night Mode, It must be here ****************/
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The night-mode preference decides the theme, and setTheme must run before super.onCreate
        // and setContentView so the views are inflated with it.
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("mode", AppCompatDelegate.MODE_NIGHT_NO));
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.DarkTheme);
        } else setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conjug);
        /************************* Database **************************/
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.default_data);
            // The database is opened with the string stored under configKey. If this throws, the
            // exception is only printed and database stays null; queryConjugations then throws
            // inside the later try, which ends the activity through the cursors == null path.
            database = ConjugationDbHelper.getInstance(this, remoteConfig.getString(configKey));
        } catch (Exception e) {
            System.out.print("error lDatabaseHelper.getInstance :" + e.getMessage());
        }
        adContainer = findViewById(R.id.adContainer1);
        adRequest = new AdRequest.Builder().build();
        // The banner request starts before the id check, so it also runs for a screen that closes
        // straight away.
        loadBanner(prefs.getInt("adNet", 1));
        Cursor[] cursors = null;
        /************************** GET Verb ID ***************************/
        int verbId = getIntent().getExtras().getInt("id", 0);
        // 0 means no id was passed.
        if (verbId == 0) {
            finish();
            return;
        }
        indicatifContainer = findViewById(R.id.indicatif);
        subjonctifContainer = findViewById(R.id.subjonctif);
        conditionnelContainer = findViewById(R.id.conditionnel);
        imperatifContainer = findViewById(R.id.imperatif);
        participeContainer = findViewById(R.id.participe);
        infinitifContainer = findViewById(R.id.infinitif);
        gerondifContainer = findViewById(R.id.gerondif);
        gerondifCard = findViewById(R.id.hideGerondif);
        backButton = findViewById(R.id.back);

        // The dialog builder in populateTenses uses this context.
        context = this;
        speechRate = 50;
        pitch = 50;
        // The posted Runnable runs after onCreate returns. Button wiring, TextToSpeech creation
        // and visit counting therefore happen after the tense rows are built. It is posted before
        // the query, so it still runs if the query fails.
        Handler h = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // Back button
                backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                favButton = findViewById(R.id.fav);
                /****************************************************** UPDATE FAVORITE LIST *******************************************************/
                favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (favButton.isActivated()) {
                                favButton.setActivated(false);
                                database.deleteFavorite(getIntent().getIntExtra("id", 0));
                            } else {
                                database.addFavorite(getIntent().getIntExtra("id", 0), getIntent().getExtras().getString("verb"));
                                favButton.setActivated(true);
                            }
                        } catch (Exception e) {
                            throw new Error("Error Adding/deleting fav :" + e.getMessage());
                        }
                    }
                });
                // Remplir la partie "verbe"
                if (getIntent().getExtras().getString("verb") != null) {
                    TextView verb = findViewById(R.id.conj_verbe);
                    verb.setText(getIntent().getExtras().getString("verb"));
                }
                ImageButton back = findViewById(R.id.back);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                moreInfoButton = findViewById(R.id.more_info);
                moreInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Information reads the same "id" and "verb" extras to look up the verb's
                        // details.
                        Intent info = new Intent(getApplicationContext(), Information.class);
                        info.putExtra("id", verbId);
                        info.putExtra("verb", getIntent().getExtras().getString("verb"));
                        startActivity(info);
                    }
                });

                // The starting favourite state comes from the "fav" extra, not from the database.
                if (getIntent().getExtras().getBoolean("fav")) {
                    favButton.setActivated(true);
                }
                textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // The French language is set only when the engine starts successfully.
                        if (status == TextToSpeech.SUCCESS) {
                            textToSpeech.setLanguage(Locale.FRENCH);
                        }
                    }
                });
                // Counts this visit toward the interstitial threshold.
                maybeShowInterstitial();
            }
        };
        h.post(r);

        try {
            cursors = database.queryConjugations(verbId);
        } catch (Exception ex) {
            System.out.println("Error selectAll :" + ex.getMessage());
            finish();
        }
        // finish() does not end onCreate by itself, so the return is needed to skip indexing a
        // null array.
        if (cursors == null) {
            finish();
            return;
        }
        // Cursor positions are fixed: 0 indicatif, 1 subjonctif, 2 conditionnel, 3 impératif, 4
        // participe, 5 infinitif, 6 gérondif.
        if (cursors[0] != null) {
            tenseLabels = new String[]{"Présent", "Passé composé", "Imparfait", "Plus-que-parfait", "Passé simple", "Passé antérieur", "Futur simple", "Futur antérieur"};
            populateTenses(indicatifContainer, cursors[0], tenseLabels);
        }
        if (cursors[1] != null) {
            tenseLabels = new String[]{"Présent", "Passé", "Imparfait", "Plus-que-parfait"};
            populateTenses(subjonctifContainer, cursors[1], tenseLabels);
        }
        if (cursors[2] != null) {
            tenseLabels = new String[]{"Présent", "Passé Forme 1", "Passé Forme 2"};
            populateTenses(conditionnelContainer, cursors[2], tenseLabels);
        }
        if (cursors[3] != null) {
            tenseLabels = new String[]{"Présent", "Passé"};
            populateTenses(imperatifContainer, cursors[3], tenseLabels);
        }
        // These sections reuse tenseLabels as it was last assigned above, for example the two
        // impératif labels when cursors[3] was present.
        if (cursors[4] != null)
            populateTenses(participeContainer, cursors[4], tenseLabels);
        if (cursors[5] != null)
            populateTenses(infinitifContainer, cursors[5], tenseLabels);
        // Gérondif doesn't exist in some verbs so we hide the card
        if (cursors[6].getCount() < 1) {
            gerondifContainer.setVisibility(View.GONE);
            gerondifCard.setVisibility(View.GONE);
        } else
            populateTenses(gerondifContainer, cursors[6], tenseLabels);
        // Closing is safe at this point because populateTenses has already copied every string
        // into views and listeners.
        for (Cursor cursor : cursors) {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // When onCreate ended early for a missing id, the Runnable was never posted and
        // textToSpeech is null; the empty catch absorbs the resulting exception.
        try {
            textToSpeech.stop();
        } catch (Exception ex) {
        }
        super.onPause();
    }


}
