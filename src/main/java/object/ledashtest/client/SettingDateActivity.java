package object.ledashtest.client;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * The camera's date, time and time zone (extra cameraid), asked of the camera when the screen
 * opens. The button sets them from the phone's clock and zone and closes the screen.
 */
public class SettingDateActivity extends BaseActivity implements
		BridgeService.DateTimeInterface, OnClickListener {
	private String strDID = null;
	private TextView textCamera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingdate);
		strDID = getIntent().getStringExtra("cameraid");
		textCamera = (TextView) findViewById(R.id.date_camera);
		findViewById(R.id.ok).setOnClickListener(this);
		BridgeService.setDateTimeInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 13);
	}

	/**
	 * now is in seconds since 1970 and tz in seconds east of UTC; shown as the camera's local time,
	 * e.g. "2024-05-01 17:45:00 GMT+0545". Comes on the library's thread.
	 */
	@Override
	public void callBackDatetimeParams(String did, int now, int tz) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'Z");
		format.setTimeZone(new SimpleTimeZone(tz * 1000, ""));
		final String text = format.format(new Date(now * 1000L));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textCamera.setText(text);
			}
		});
	}

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		NativeCaller.PPPPDatetimeSetting(strDID, (int) (now / 1000),
				TimeZone.getDefault().getOffset(now) / 1000);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
