/*
 * Shows a three-row settings list for the current camera and opens the matching Wi-Fi, user or
 * date screen when a row is tapped. onCreate reads the device name and id from the application
 * object, builds the row labels, then binds them to the list through SettingListAdapter. The back
 * button only finishes this screen with a reverse slide. Every detail screen receives the same two
 * extras, so each one sees the id and name read at creation.
 */
package object.ledashtest.client;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dortenex.wifivideoscope.R;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.SettingListAdapter;
import object.p2pipcam.system.MyAplication;

public class SettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnClickListener {
	private MyAplication aplication;
	private ListView mListView = null;
	private List<String> listItems;
	/**
	 * Row positions must match the order in which initData adds the labels, because onItemClick
	 * switches on the tapped position.
	 */
	private final int WIFI = 0;
	private final int USER = 1;
	private final int DATETIME = 2;
	private Button btnBack;

	private String strDID = null;
	private String cameraName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		aplication = (MyAplication) getApplication();
		cameraName = aplication.getDeviceName();
		strDID = aplication.getDeviceId_2();
		// initData and findView must run first: the adapter needs listItems, and setAdapter needs
		// mListView, which stays null until findView.
		initData();
		findView();
		SettingListAdapter mAdapter = new SettingListAdapter(this, listItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		listItems = new ArrayList<String>();
		Resources res = getResources();
		listItems.add(res.getString(R.string.setting_wifi));
		listItems.add(res.getString(R.string.setting_user));
		listItems.add(res.getString(R.string.setting_time));
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.settinglist);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 opens Wi-Fi, 1 opens user and 2 opens date; any other position does nothing.
		// Each target gets the camera id under "cameraid" and the name under "camera_name".
		switch (position) {
		case WIFI:
			Intent intent = new Intent(this, SettingWifiActivity.class);
			intent.putExtra("cameraid", strDID);
			intent.putExtra("camera_name", cameraName);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case USER:
			Intent intent_user = new Intent(this, SettingUserActivity.class);
			intent_user.putExtra("cameraid", strDID);
			intent_user.putExtra("camera_name", cameraName);
			startActivity(intent_user);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case DATETIME:
			Intent intent_date = new Intent(this, SettingDateActivity.class);
			intent_date.putExtra("cameraid", strDID);
			intent_date.putExtra("camera_name", cameraName);
			startActivity(intent_date);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		finish();
		// Reverses the slide used when a detail screen is opened.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listItems.clear();
		listItems = null;
	}

}
