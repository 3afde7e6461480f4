/*
 * Robolectric tests that drive the screens as a user would: the splash screen opening the
 * database, list taps, conjugation tables with highlighted endings, speech, the favourite star,
 * the information screen and themes. open builds an activity through setup and idles the main
 * looper, so work posted during creation is done before asserts. Tests share the app's preferences
 * file and reset the database helper first, so each one opens the four-verb asset afresh.
 */
package app.dev.conjugaison_verbe_francaise;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app.dev.conjugaison_verbe_francaise", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        ConjugationDbHelperTest.resetHelper();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static ConjugaisonVerbeActivity conjugation(int id, String verb, boolean fav) {
        return open(ConjugaisonVerbeActivity.class, new Intent().putExtra("id", id).putExtra("verb", verb).putExtra("fav", fav));
    }

    /** Taps a verb of the list and returns the intent of the screen it starts. */
    static Intent tap(ListVerbefrancais list, int position) {
        // performItemClick goes through the list's click listener, so the returned intent carries
        // the extras ListVerbefrancais builds; it is null if nothing was started.
        ListView view = list.findViewById(R.id.list);
        shadowOf(view).performItemClick(position);
        return shadowOf(list).getNextStartedActivity();
    }

    static TextView row(Activity activity, int container, int row, int view) {
        // The same view ids appear in every row, so the lookup starts from the row picked by
        // index.
        return ((LinearLayout) activity.findViewById(container)).getChildAt(row).findViewById(view);
    }

    @Test
    public void startOpensDatabaseAndShowsVerbList() throws Exception {
        splachScreen splash = Robolectric.buildActivity(splachScreen.class).setup().get();
        Intent next = null;
        // The splash screen starts the list without the main looper being idled here, so the test
        // polls up to 100 times 50 ms, about five seconds.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(ListVerbefrancais.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, prefs.getInt("adNet", 0));
        ListView verbs = open(ListVerbefrancais.class, next).findViewById(R.id.list);
        assertEquals(4, verbs.getCount());
        assertEquals("aller", verbs.getItemAtPosition(0));
    }

    @Test
    public void listShowsVerbsInOrderAndTapOpensConjugation() {
        ListVerbefrancais list = open(ListVerbefrancais.class, new Intent());
        ListView verbs = list.findViewById(R.id.list);
        assertEquals("finir", verbs.getItemAtPosition(1));
        assertEquals("prendre", verbs.getItemAtPosition(3));
        // Position 2 is parler, whose id is 1: the list reads aller, finir, parler, prendre while
        // the ids are 3, 2, 1, 4.
        Intent intent = tap(list, 2);
        assertEquals(ConjugaisonVerbeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals("parler", intent.getStringExtra("verb"));
        // A fresh database has no favourites, so the extra is false.
        assertFalse(intent.getBooleanExtra("fav", true));
    }

    static void assertHighlighted(TextView view, String text, String ending) {
        Spanned shown = (Spanned) view.getText();
        assertEquals(text, shown.toString());
        // Only the first colour span and first bold span are checked; each must cover exactly the
        // ending, e.g. "e" of "je parle".
        ForegroundColorSpan first = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF6633, first.getForegroundColor());
        assertEquals(ending, shown.subSequence(shown.getSpanStart(first), shown.getSpanEnd(first)).toString());
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(ending, shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
    }

    @Test
    public void conjugationShowsEveryTableInBothForms() {
        ConjugaisonVerbeActivity parler = conjugation(1, "parler", false);
        assertEquals("parler", ((TextView) parler.findViewById(R.id.conj_verbe)).getText().toString());
        int[] containers = {R.id.indicatif, R.id.subjonctif, R.id.conditionnel, R.id.imperatif, R.id.participe, R.id.infinitif, R.id.gerondif};
        // Rows per mood are the table's column count minus one: 9, 5, 4 and 3 columns give 8, 4, 3
        // and 2 rows.
        int[] rows = {8, 4, 3, 2, 2, 2, 2};
        for (int i = 0; i < 7; i++) {
            assertEquals(rows[i], ((LinearLayout) parler.findViewById(containers[i])).getChildCount());
        }
        assertEquals("Futur antérieur", row(parler, R.id.indicatif, 7, R.id.temps).getText().toString());
        assertEquals("Passé", row(parler, R.id.infinitif, 1, R.id.temps).getText().toString());
        assertHighlighted(row(parler, R.id.indicatif, 0, R.id.webView), "je parle\ntu parles\nil parle\nnous parlons\nvous parlez\nils parlent", "e");
        assertEquals(View.VISIBLE, parler.findViewById(R.id.hideGerondif).getVisibility());
        // With "size" unset the text is 15; a size stored later only reaches screens opened after
        // it.
        assertEquals(15f, row(parler, R.id.indicatif, 0, R.id.webView).getTextSize(), 0.01f);

        prefs.edit().putInt("size", 20).commit();
        // prendre opens after "size" is 20, so its rows use 20 while the parler screen, already
        // built, keeps 15.
        ConjugaisonVerbeActivity prendre = conjugation(4, "prendre", false);
        assertEquals(20f, row(prendre, R.id.participe, 0, R.id.webView).getTextSize(), 0.01f);
        assertHighlighted(row(prendre, R.id.conditionnel, 0, R.id.webView), "je prendrais\ntu prendrais\nil prendrait\nnous prendrions\nvous prendriez\nils prendraient", "ais");
        // Verb 4 has no gerund row, so the gerund section is hidden.
        assertEquals(View.GONE, prendre.findViewById(R.id.hideGerondif).getVisibility());

        // Id 0 with no verb makes the screen finish at once rather than show empty tables.
        assertTrue(conjugation(0, null, false).isFinishing());
    }

    @Test
    public void speechUsesRowTextAndDialogSettings() {
        ConjugaisonVerbeActivity aller = conjugation(3, "aller", false);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init callback is fired by hand; the screen sets the French language on success.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRENCH, shadowOf(tts).getCurrentLanguage());
        row(aller, R.id.infinitif, 1, R.id.speech).performClick();
        assertEquals("être allé", shadowOf(tts).getLastSpokenText());
        // mParams is a field the platform TextToSpeech does not expose, so it is read by
        // reflection; the screen's pitch and rate end up there.
        android.os.Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(100, params.getInt("pitch"));

        row(aller, R.id.indicatif, 0, R.id.speech).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.pitch)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.speed)).setProgress(80);
        // The positive button saves the bars; progress 5 and 80 show up below as pitch 20 and rate
        // 160.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so anything the button posted has run before the next speech.
        shadowOf(getMainLooper()).idle();
        row(aller, R.id.imperatif, 0, R.id.speech).performClick();
        // Speech reads the row's shown text, newlines included.
        assertEquals("va\nallons\nallez", shadowOf(tts).getLastSpokenText());
        assertEquals(20, params.getInt("pitch"));
        assertEquals(160, params.getInt("rate"));

        aller.onBackPressed();
        // Leaving the screen must stop any speech in progress.
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void starTogglesFavoriteAndListPassesIt() {
        ListVerbefrancais list = open(ListVerbefrancais.class, new Intent());
        // The tap's own intent is opened, so the screen gets exactly the extras the list sends.
        ConjugaisonVerbeActivity finir = open(ConjugaisonVerbeActivity.class, tap(list, 1));
        View star = finir.findViewById(R.id.fav);
        assertFalse(star.isActivated());
        star.performClick();
        assertTrue(star.isActivated());
        // The star writes to the favourite table at once, and the next tap sees it because the
        // list checks favourites at tap time.
        assertEquals(1, ConjugationDbHelper.queryFavorites().getCount());
        Intent again = tap(list, 1);
        assertTrue(again.getBooleanExtra("fav", false));

        ConjugaisonVerbeActivity favourite = open(ConjugaisonVerbeActivity.class, again);
        assertTrue(favourite.findViewById(R.id.fav).isActivated());
        favourite.findViewById(R.id.fav).performClick();
        assertEquals(0, ConjugationDbHelper.queryFavorites().getCount());
        // Once the favourite is removed, the next tap sends false again.
        assertFalse(tap(list, 1).getBooleanExtra("fav", true));
    }

    @Test
    public void informationDescribesAvoirAndEtreVerbs() {
        Information parler = open(Information.class, new Intent().putExtra("id", 1).putExtra("verb", "parler"));
        assertEquals("Verbe de 1er groupe.", ((TextView) parler.findViewById(R.id.groupe_verbe)).getText().toString());
        assertEquals("Se conjugue avec l'auxiliaire AVOIR", ((TextView) parler.findViewById(R.id.auxilier)).getText().toString());
        assertEquals("Verbe en -er", ((TextView) parler.findViewById(R.id.verbe_type)).getText().toString());
        assertEquals("dire, causer, discuter, s'exprimer", ((TextView) parler.findViewById(R.id.synonyme)).getText().toString());
        assertEquals("Articuler des mots, exprimer sa pensée par la parole.\n\nS'entretenir avec quelqu'un d'un sujet.",
                ((TextView) parler.findViewById(R.id.definition)).getText().toString());

        Information aller = open(Information.class, new Intent().putExtra("id", 3).putExtra("verb", "aller"));
        assertEquals("aller", ((TextView) aller.findViewById(R.id.conj_verbe)).getText().toString());
        assertEquals("Verbe du 3eme groupe.", ((TextView) aller.findViewById(R.id.groupe_verbe)).getText().toString());
        assertEquals("Se conjugue avec l'auxiliaire ÊTRE", ((TextView) aller.findViewById(R.id.auxilier)).getText().toString());
        aller.findViewById(R.id.back).performClick();
        assertTrue(aller.isFinishing());
    }

    @Test
    public void nightModePreferenceGivesDarkTheme() {
        prefs.edit().putInt("mode", AppCompatDelegate.MODE_NIGHT_YES).commit();
        // Each screen reads "mode" in its own onCreate, so the preference must be saved before the
        // screen is opened.
        assertEquals(R.style.DarkTheme, conjugation(2, "finir", false).getThemeResId());
        assertEquals(R.style.DarkTheme, open(Information.class, new Intent().putExtra("id", 2)).getThemeResId());
        prefs.edit().putInt("mode", AppCompatDelegate.MODE_NIGHT_NO).commit();
        assertEquals(R.style.LightTheme, open(ListVerbefrancais.class, new Intent()).getThemeResId());
    }
}
