// Stand-in for InMobi's full-screen ad activity (no InMobi artifact that holds it is served): it
// shows only its close control, which CloseClickListener handles.
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class InMobiAdActivity extends Activity {
    /** Closes the ad; b() is the close request. */
    static class CloseHandler {
        final InMobiAdActivity activity;

        CloseHandler(InMobiAdActivity activity) {
            this.activity = activity;
        }

        void b() {
            activity.finish();
        }
    }

    CloseHandler closeHandler = new CloseHandler(this);
    boolean closeClicked;

    static void access$1100(InMobiAdActivity activity) {
        activity.closeClicked = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button close = new Button(this);
        close.setText("Fermer");
        close.setOnClickListener(new CloseClickListener(this));
        setContentView(close);
    }
}
