/*
 * Lists every stored camera by name so the user can open the alarm log of one. onCreate loads
 * cameras from the database into a list that backs the adapter, then registers a receiver that
 * keeps the list in step with broadcasts. Status changes only redraw rows, while add, modify and
 * delete messages edit the list in place before redrawing. Tapping a row passes that camera's id
 * and name to AlarmLogActivity. The receiver lives from onCreate until onDestroy.
 */
package object.ledashtest.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortenex.wifivideoscope.R;

import java.util.ArrayList;

import object.p2pipcam.adapter.AlarmActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

public class AlarmActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Static, so it is shared by every instance of this activity; onCreate replaces it with a new
	 * empty list each time.
	 */
	private static ArrayList<CameraParamsBean> arrayList;
	private AlarmActivityAdapter listAdapter;
    private DatabaseUtil				dbUtil						= null;
	private ListView listView;
	private MyStatusBroadCast broadcast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmactivity);
		findView();				
		dbUtil = new DatabaseUtil(this);
		// Must exist before initCamera fills it and before the adapter is built over it.
		arrayList = new ArrayList<CameraParamsBean>();		
		initCamera();
		listAdapter = new AlarmActivityAdapter(this, arrayList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		
		broadcast = new MyStatusBroadCast();
		IntentFilter filter1 = new IntentFilter("camera_status_change");	
		filter1.addAction("del_add_modify_camera");
		registerReceiver(broadcast, filter1);
	}
	
	/**
	 * Opens the database, takes column 1 as the name and column 2 as the id of each row, then
	 * closes the cursor and the database; a null cursor leaves the list empty.
	 */
	private void initCamera(){
		dbUtil.open();	
		Cursor cursor = dbUtil.fetchAllCameras();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CameraParamsBean camera = new CameraParamsBean();
				String name = cursor.getString(1);
				String uid = cursor.getString(2);					
				camera.setName(name);
				camera.setDid(uid);
				arrayList.add(camera);
			}
			cursor.close();
		}		
		dbUtil.close();
	}

	private void findView(){
		listView = (ListView)findViewById(R.id.listview);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CameraParamsBean camera = listAdapter.getItemCam(position);
		String cameraid = camera.getDid();	
		String camera_name = camera.getName();	
		Intent intent = new Intent(AlarmActivity.this, AlarmLogActivity.class);
		intent.putExtra("cameraid", cameraid);
		intent.putExtra("camera_name", camera_name);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver does not stay
		// registered after the activity ends.
		unregisterReceiver(broadcast);
	}
	
	private class MyStatusBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("camera_status_change".equals(action)){
				intent.getStringExtra("cameraid");
				intent.getIntExtra("pppp_status", -1);
				listAdapter.notifyDataSetChanged();
			}	
			
			if("del_add_modify_camera".equals(action)){
				int type = intent.getIntExtra("type", 0);
				String cameraid = intent.getStringExtra("cameraid");
				// type 1: camera added
				if(type == 1){	
					String name = intent.getStringExtra("name");
					CameraParamsBean camera = new CameraParamsBean();
					camera.setDid(cameraid);
					camera.setName(name);
					arrayList.add(camera);
				// type 2: camera modified, identified by its previous id
				}else if(type == 2){
					String olddid = intent.getStringExtra("olddid");
					String name = intent.getStringExtra("name");
					int count = arrayList.size();
					for(int i = 0; i < count; i ++){
						CameraParamsBean camera = arrayList.get(i);
						// Matches on the previous id because the id itself may be what changed;
						// only the first match is updated.
						if(olddid.equals(camera.getDid())){
							camera.setDid(cameraid);
							camera.setName(name);
							break;
						}
					}					
				// type 4: camera deleted
				}else if(type == 4){
					int count = arrayList.size();
					for(int i = 0; i < count; i ++){
						CameraParamsBean camera = arrayList.get(i);
						if(cameraid.equals(camera.getDid())){
							// Breaking right after removal matters: count was taken before the
							// list shrank, so continuing would index past the end.
							arrayList.remove(i);
							break;
						}
					}
				}
				listAdapter.notifyDataSetChanged();
			}
		}
		
	}

}
