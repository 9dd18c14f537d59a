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
 * The camera's three users and their passwords (extra cameraid). They are asked of the camera
 * when the screen opens and come back as callBackUserParams; OK sends the fields back to it and
 * closes the screen.
 */
public class SettingUserActivity extends BaseActivity implements
		BridgeService.IpcamClientInterface, OnClickListener {
	private String strDID = null;
	/** The screen that had the callbacks before (MainModelActivity): it gets them back on close. */
	private BridgeService.IpcamClientInterface previous = BridgeService.getIpcamClientInterface();
	/** user1, pwd1, user2, pwd2, user3, pwd3, in the order of the callback's arguments. */
	private EditText[] edits = new EditText[6];
	private final int[] ids = { R.id.user1, R.id.pwd1, R.id.user2, R.id.pwd2,
			R.id.user3, R.id.pwd3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinguser);
		strDID = getIntent().getStringExtra("cameraid");
		for (int i = 0; i < ids.length; i++) {
			edits[i] = (EditText) findViewById(ids[i]);
		}
		findViewById(R.id.ok).setOnClickListener(this);
		BridgeService.setIpcamClientInterface(this);
		NativeCaller.PPPPGetSystemParams(strDID, 4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setIpcamClientInterface(previous);
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
	}

	/** Comes on the library's thread, so the fields are filled on the UI thread. */
	@Override
	public void callBackUserParams(String did, final String user1, final String pwd1,
			final String user2, final String pwd2, final String user3, final String pwd3) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String[] values = { user1, pwd1, user2, pwd2, user3, pwd3 };
				for (int i = 0; i < values.length; i++) {
					edits[i].setText(values[i]);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		NativeCaller.PPPPUserSetting(strDID, edits[0].getText().toString(),
				edits[1].getText().toString(), edits[2].getText().toString(),
				edits[3].getText().toString(), edits[4].getText().toString(),
				edits[5].getText().toString());
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
