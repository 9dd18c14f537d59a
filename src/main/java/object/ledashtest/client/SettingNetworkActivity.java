/*
 * Activity whose creation does nothing beyond the BaseActivity step it inherits.
 */
package object.ledashtest.client;

import android.os.Bundle;

/**
 * onCreate sets no layout.
 */
public class SettingNetworkActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
