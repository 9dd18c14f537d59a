/*
 * Shows the start layout with no title bar for three seconds, then replaces itself with HomePage.
 */
package com.dortenex.wifivideoscope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashPage extends Activity {

    private static int SPLASH_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);

        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {

                // If the user left during the wait, the activity is already finishing and HomePage
                // is not started.
                if (!isFinishing()) {
                    // Finishing first keeps the splash out of the back stack, so back from
                    // HomePage does not return here.
                    finish();
                    Intent i = new Intent(getApplicationContext(),
                            HomePage.class);
                    startActivity(i);
                }
            }
        }, SPLASH_TIME_OUT);

    }

}
