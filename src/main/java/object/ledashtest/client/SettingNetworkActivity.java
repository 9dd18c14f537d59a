package object.ledashtest.client;

import android.os.Bundle;

/**
 * onCreate has an empty body, so this screen sets no layout.
 */
public class SettingNetworkActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}
}
