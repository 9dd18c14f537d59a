/*
 * Activity that only runs the inherited BaseActivity creation step.
 */
package object.ledashtest.client;

import android.os.Bundle;

public class SettingDNSActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
