package object.ledashtest.client;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * The camera's Wi-Fi network and its password (extra cameraid). They are asked of the camera when
 * the screen opens; OK sends the fields back to it and closes the screen.
 */
public class SettingWifiActivity extends BaseActivity implements
		BridgeService.WifiInterface, OnClickListener {
	private String strDID = null;
	private EditText editSsid = null;
	private EditText editPwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingwifi);
		strDID = getIntent().getStringExtra("cameraid");
		editSsid = (EditText) findViewById(R.id.wifi_ssid);
		editPwd = (EditText) findViewById(R.id.wifi_pwd);
		findViewById(R.id.ok).setOnClickListener(this);
		BridgeService.setWifiInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 5);
	}

	/** Comes on the library's thread, so the fields are filled on the UI thread. */
	@Override
	public void callBackWifiParams(String did, final String ssid, final String pwd) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editSsid.setText(ssid);
				editPwd.setText(pwd);
			}
		});
	}

	@Override
	public void onClick(View v) {
		NativeCaller.PPPPWifiSetting(strDID, editSsid.getText().toString(),
				editPwd.getText().toString());
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
