/*
 * Shows a static about screen from the about layout, removing the window title bar first; the
 * title feature must be requested before setContentView.
 */
package object.ledashtest.client;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dortenex.wifivideoscope.R;

public class AboutActivity extends BaseActivity {
    private static final String LOG_TAG = "AboutActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "AboutActivity onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
    }
}
