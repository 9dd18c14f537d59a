/*
 * Loads the stored cameras into arrayList in onCreate and starts a P2P connection for each one.
 * BridgeService then reports statuses through BSMsgNotifyData, which updates the list and
 * broadcasts them again. arrayList is shared by the adapter, the status receiver, the long-press
 * menu and the add/edit dialog, and each change to it runs on the UI thread. An add, edit or
 * delete goes to the database first, then to the list and adapter, then out as a broadcast; an add
 * or edit ends by starting the new connection.
 */
package object.ledashtest.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import java.util.ArrayList;

import object.p2pipcam.adapter.MainSettingAdapter;
import object.p2pipcam.adapter.VideoActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.MyAplication;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * The camera tab: the stored cameras with their connection status, which the other tabs follow
 * through the "del_add_modify_camera" (type 1 added, 2 changed, 4 deleted) and
 * "camera_status_change" broadcasts, sent on each change and, for every camera, when a tab asks
 * with "other". A tap opens MainModelActivity for the camera, a long press its menu.
 */
public class IpcamClientActivity extends BaseActivity implements BridgeService.IpcamClientInterface,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Cameras in database order; the positions the list view reports index straight into this
	 * list.
	 */
	private ArrayList<CameraParamsBean> arrayList = new ArrayList<CameraParamsBean>();
	private DatabaseUtil dbUtil;
	private BaseAdapter adapter;
	/**
	 * Sends the last known status of every camera again when another tab asks with "other", so a
	 * tab opened after the reports still gets them.
	 */
	private BroadcastReceiver statusAsked = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (CameraParamsBean camera : arrayList) {
				sendStatus(camera.getDid(), camera.getStatus());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcamclient);
		// MainActivity stops the service when it closes, so it is started again here.
		startService(new Intent(this, BridgeService.class));
		// Takes the service's callbacks for this screen; onResume takes them back after
		// MainModelActivity has had them.
		BridgeService.setIpcamClientInterface(this);
		dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		// Columns are read by index: 1 is the name, 2 the did, 3 the user and 4 the password.
		Cursor cursor = dbUtil.fetchAllCameras();
		while (cursor.moveToNext()) {
			CameraParamsBean camera = new CameraParamsBean();
			camera.setName(cursor.getString(1));
			camera.setDid(cursor.getString(2));
			camera.setUser(cursor.getString(3));
			camera.setPwd(cursor.getString(4));
			arrayList.add(camera);
			// Each stored camera starts connecting at once; its status comes later through
			// BSMsgNotifyData.
			NativeCaller.StartPPPP(camera.getDid(), camera.getUser(), camera.getPwd());
		}
		cursor.close();
		dbUtil.close();
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return arrayList.size();
			}

			@Override
			public Object getItem(int position) {
				return arrayList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is only refilled; the layout is inflated only for a row that has
				// no view yet.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.plain, parent, false);
				}
				CameraParamsBean camera = arrayList.get(position);
				((TextView) convertView.findViewById(R.id.plain_title)).setText(camera.getName());
				((TextView) convertView.findViewById(R.id.plain_text)).setText(VideoActivityAdapter.statusText(camera.getStatus()));
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.ipcam_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		findViewById(R.id.ipcam_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCameraDialog(null);
			}
		});
		registerReceiver(statusAsked, new IntentFilter("other"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(statusAsked);
	}

	/** MainModelActivity takes the status callbacks while it is open: they come back here. */
	@Override
	protected void onResume() {
		super.onResume();
		BridgeService.setIpcamClientInterface(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The camera is stored before MainModelActivity starts, because that screen works on the
		// current device.
		setCurrentDevice(arrayList.get(position));
		startActivity(new Intent(this, MainModelActivity.class));
	}

	/** The device MainModelActivity, the live view and the settings work on. */
	private void setCurrentDevice(CameraParamsBean camera) {
		MyAplication aplication = (MyAplication) getApplication();
		aplication.setDeviceId_2(camera.getDid());
		aplication.setDeviceName(camera.getUser());
		aplication.setDevicePass(camera.getPwd());
		SystemValue.nowDID = camera.getDid();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final CameraParamsBean camera = arrayList.get(position);
		// The status is fixed when the menu opens, so the row mapping below stays the same even if
		// a report arrives while the menu is shown.
		final int status = camera.getStatus();
		new AlertDialog.Builder(this).setTitle(camera.getName())
				.setAdapter(new MainSettingAdapter(this, status), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only an online camera (status 2) has the leading setting row.
						switch (status == 2 ? which : which + 1) {
						// Example: an offline camera has no setting row, so which 0 becomes case 1
						// and edits the camera, which 1 deletes it and which 2 opens its pictures.
						case 0:
							setCurrentDevice(camera);
							startActivity(new Intent(IpcamClientActivity.this, SettingActivity.class));
							break;
						case 1:
							showCameraDialog(camera);
							break;
						case 2:
							deleteCamera(camera);
							break;
						case 3:
							Intent intent = new Intent(IpcamClientActivity.this, LocalPictureListActivity.class);
							intent.putExtra("cameraid", camera.getDid());
							intent.putExtra("camera_name", camera.getName());
							startActivity(intent);
							break;
						}
					}
				}).show();
		return true;
	}

	/** Adds a camera (camera null) or edits the given one, then asks for its status. */
	private void showCameraDialog(final CameraParamsBean camera) {
		View view = LayoutInflater.from(this).inflate(R.layout.add_camera, null);
		final EditText name = (EditText) view.findViewById(R.id.add_camera_name);
		final EditText did = (EditText) view.findViewById(R.id.add_camera_did);
		final EditText user = (EditText) view.findViewById(R.id.add_camera_user);
		final EditText pwd = (EditText) view.findViewById(R.id.add_camera_pwd);
		if (camera != null) {
			name.setText(camera.getName());
			did.setText(camera.getDid());
			user.setText(camera.getUser());
			pwd.setText(camera.getPwd());
		}
		new AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.str_cancel, null)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strName = name.getText().toString();
						String strDid = did.getText().toString();
						String strUser = user.getText().toString();
						String strPwd = pwd.getText().toString();
						Intent intent = new Intent("del_add_modify_camera");
						// On an edit, c is the list's own bean, so the setters below change the
						// row in place. On an add, a new bean is appended first and filled
						// afterwards.
						CameraParamsBean c = camera;
						dbUtil.open();
						if (c == null) {
							dbUtil.createCamera(strName, strDid, strUser, strPwd);
							c = new CameraParamsBean();
							arrayList.add(c);
							intent.putExtra("type", 1);
						} else {
							// The database row is found by the old did, and the old connection is
							// stopped before the did can change; olddid lets the other tabs find
							// their entry.
							dbUtil.updateCamera(c.getDid(), strName, strDid, strUser, strPwd);
							NativeCaller.StopPPPP(c.getDid());
							intent.putExtra("type", 2);
							intent.putExtra("olddid", c.getDid());
						}
						dbUtil.close();
						c.setName(strName);
						c.setDid(strDid);
						c.setUser(strUser);
						c.setPwd(strPwd);
						// The status goes back to 0 until a report for the new connection arrives.
						c.setStatus(0);
						adapter.notifyDataSetChanged();
						intent.putExtra("cameraid", strDid);
						intent.putExtra("name", strName);
						sendBroadcast(intent);
						// The connection starts only after the new data is in the database, the
						// list and the broadcast.
						NativeCaller.StartPPPP(strDid, strUser, strPwd);
					}
				}).show();
	}

	private void deleteCamera(CameraParamsBean camera) {
		dbUtil.open();
		dbUtil.deleteCamera(camera.getDid());
		dbUtil.close();
		// A status report that still arrives for this did afterwards matches no list entry and is
		// only broadcast again.
		NativeCaller.StopPPPP(camera.getDid());
		// Removed by object rather than by position, so the right entry goes even if the list
		// changed since the menu opened.
		arrayList.remove(camera);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent("del_add_modify_camera");
		intent.putExtra("type", 4);
		intent.putExtra("cameraid", camera.getDid());
		sendBroadcast(intent);
	}

	/** Status reports (type 0) come on the library's threads. */
	@Override
	public void BSMsgNotifyData(final String did, int type, final int param) {
		// Only type 0 carries a connection status in param; other types are ignored here.
		if (type != 0) {
			return;
		}
		// The callback runs on the library's thread, and arrayList and the adapter are changed
		// only on the UI thread, so the update is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (CameraParamsBean camera : arrayList) {
					// Every entry with this did takes the status, so duplicate entries stay alike.
					if (camera.getDid().equals(did)) {
						camera.setStatus(param);
					}
				}
				adapter.notifyDataSetChanged();
				sendStatus(did, param);
			}
		});
	}

	private void sendStatus(String did, int status) {
		Intent intent = new Intent("camera_status_change");
		intent.putExtra("cameraid", did);
		intent.putExtra("pppp_status", status);
		sendBroadcast(intent);
	}

	/**
	 * Snapshots and user parameters are not used here; the empty bodies satisfy
	 * BridgeService.IpcamClientInterface.
	 */
	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
			String user3, String pwd3) {
	}
}
