/*
 * An activity that only runs the base Activity creation, with no layout or behaviour of its own.
 */
package object.ledashtest.client;

import android.app.Activity;
import android.os.Bundle;

public class LocationWifiBingdingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
