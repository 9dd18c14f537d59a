/*
 * Runs only BaseActivity's creation step and adds no layout or behavior.
 */
package object.ledashtest.client;

import android.os.Bundle;

public class RemotePictureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
