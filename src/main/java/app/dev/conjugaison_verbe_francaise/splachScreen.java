/*
 * Splash screen that prepares the app before showing the verb list. It loads Remote Config
 * defaults and asks for a fetch; when the fetch completes, the values are activated and the ads
 * value is stored as an int under adNet. In parallel, a background thread initializes two ad SDKs
 * and opens the database with the key read from Remote Config. It then starts the verb list and
 * closes the splash screen. The thread starts right after the fetch is requested, so the key it
 * reads is whatever value is active at that moment.
 */
package app.dev.conjugaison_verbe_francaise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class splachScreen extends AppCompatActivity {
   FirebaseRemoteConfig remoteConfig;
   SharedPreferences preferences;
   private String textKey = "STR";
   private String adKey = "ads";
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_splach_screen);
       // Private preferences file named after the package.
       preferences=this.getSharedPreferences(this.getPackageName(),MODE_PRIVATE);
       remoteConfig = FirebaseRemoteConfig.getInstance();
       // Defaults from XML give getString a value before any fetch has been activated.
       remoteConfig.setDefaultsAsync(R.xml.default_data);
       Thread thread= new Thread() {
           @Override
           public void run() {
               MobileAds.initialize(splachScreen.this.getApplicationContext(), new OnInitializationCompleteListener() {
                   @Override
                   public void onInitializationComplete(InitializationStatus status) {

                   }
               });
               AudienceNetworkAds.initialize(splachScreen.this.getApplicationContext());
               // Builds a helper only to set the shared database path; initialize builds its own
               // instance.
               new ConjugationDbHelper(splachScreen.this.getApplicationContext());
               // initialize does nothing if an instance already exists, for example when this
               // screen is created again.
               ConjugationDbHelper.initialize(splachScreen.this.getApplicationContext(),remoteConfig.getString(textKey));

               Intent i = new Intent(splachScreen.this.getApplicationContext(),ListVerbefrancais.class);
               splachScreen.this.startActivity(i);
               splachScreen.this.finish();
           }
       };
       // 1L is the minimum fetch interval in seconds, so cached values older than one second are
       // fetched again.
       remoteConfig.fetch(1L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
           @Override
           public void onComplete(Task<Void> task) {
               // Fetched values only take effect once activated.
               remoteConfig.activate();
               // Integer.parseInt throws on the main thread if the ads value is not a whole
               // number.
               preferences.edit().putInt("adNet",Integer.parseInt(remoteConfig.getString(adKey))).apply();

           }
       });

       // Starts without waiting for the fetch listener above.
       thread.start();

   }
}
