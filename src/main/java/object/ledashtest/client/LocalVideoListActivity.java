/*
 * Reads the video rows stored for one camera, deletes rows whose file is gone, and groups the rest
 * by an eight-character slice of each file name. groupList holds the keys newest first, and
 * childMap maps each key to its paths in cursor order. The adapter is built over both lists in
 * onCreate and is given them again on each later onStart. Tapping a row opens
 * LocalVideoGridActivity with that group's paths.
 */
package object.ledashtest.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.LocalVideoListActivityAdapter;
import object.p2pipcam.system.MyAplication;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * Lists the local recordings of the camera in the extra cameraid, grouped by the date in each file
 * name, with one row per group.
 */
public class LocalVideoListActivity extends BaseActivity 
	implements OnClickListener,OnItemClickListener{
	private String TAG = "LocalVideoListActivity";
	private TextView tvCameraName;
	private Button back;
	private ListView mListView;
	private TextView tvNoVideo;
	private LocalVideoListActivityAdapter mAdapter;
	private MyAplication aplication;
	private DatabaseUtil mDbUtil;
	private List<String> groupList;
	private Map<String,ArrayList<String>> childMap;
	private String strDID = null;
	private String cameraName = null;
	/**
	 * False until the first onStart, which then skips reloading because onCreate has just run
	 * initData; later starts, such as returning from the grid, reload.
	 */
	private boolean isFirstStart = false;
	private int wh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int ww = this.getWindowManager().getDefaultDisplay().getWidth();
		int hh = this.getWindowManager().getDefaultDisplay().getHeight();
		// Shorter screen side in pixels: 1080x1920 gives 1080 in either orientation, and the
		// adapter gets a fifth of it, 216.
		wh = ww > hh ? hh : ww;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_picture);
		aplication = (MyAplication) getApplicationContext();
		//获取参数
		strDID = getIntent().getStringExtra("cameraid");
		cameraName = getIntent().getStringExtra("camera_name");
		mDbUtil = new DatabaseUtil(this);
		groupList = new ArrayList<String>();
		childMap = new HashMap<String,ArrayList<String>>();
		findView();
		// Fills the lists before the adapter is built over them.
		initData();
		mAdapter = new LocalVideoListActivityAdapter(this, groupList, childMap, wh/5);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
    @Override
	protected void onStart() {
		super.onStart();
		if(isFirstStart){
			initData();
			mAdapter.updateGroup(groupList);
			mAdapter.updateChild(childMap);
			mAdapter.initBmp();
		}else{
			isFirstStart = true;
		}
		// Checked on every start, so the empty-state text replaces the list whenever no group
		// survives the reload.
		if(groupList.size()>0){
			mListView.setVisibility(View.VISIBLE);
			tvNoVideo.setVisibility(View.GONE);
		}else{
			mListView.setVisibility(View.GONE);
			tvNoVideo.setVisibility(View.VISIBLE);
			tvNoVideo.setText(getResources().getString(R.string.no_video));
		}
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.localpic_listview);
		tvNoVideo = (TextView) findViewById(R.id.localpic_tv_nopic);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
	    back = (Button) findViewById(R.id.back);
	    back.setOnClickListener(this);
	}
	
	private void initData() {
		// The same collections are refilled on each call.
		groupList.clear();
		childMap.clear();
		mDbUtil.open();
		Cursor c = mDbUtil.queryAllVideo(strDID);
		while(c.moveToNext()){
		    String path = c.getString(c.getColumnIndex("filepath"));
		    // An exception from the existence check is swallowed and the row is kept.
		    try {
            File file = new File(path);
                // drop database entries whose file no longer exists
                if (!file.exists()){
                    mDbUtil.deleteVideoOrPicture(strDID,path, "video");
                    continue;
                }
            }catch (Exception e){}
		    // The date in the live view's names: "/a/b/VID_20240131_120000.mp4" is grouped under
		    // "20240131".
		    String date = path.substring(path.lastIndexOf("/")+1).substring(4, 12);
			// The slice above needs at least 12 characters after the last slash; a shorter name
			// throws StringIndexOutOfBoundsException out of initData.
			Log.d("tag", "date:"+date);
		    // Keys enter groupList and childMap together, so each group has exactly one non-empty
		    // path list.
		    if (!groupList.contains(date)) {
		        groupList.add(date);
		        ArrayList<String> childList = new ArrayList<String>();
		        childList.add(path);
		        childMap.put(date, childList);
		    }else {
		        childMap.get(date).add(path);
		    }
		}
		c.close();
		mDbUtil.close();
		// newest date first
		Collections.sort(groupList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Reverse order: compare("11","12") returns "12".compareTo("11"), a positive
                // number, so "12" sorts first; paths inside a group keep cursor order.
                return s2.compareTo(s1);
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, so any click closes the screen.
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes groupList directly, so the adapter must list groups in the same
		// order.
		String groupPath = groupList.get(position);
		ArrayList<String> videoPaths = childMap.get(groupPath);
		Intent intent = new Intent(this,LocalVideoGridActivity.class);
		intent.putExtra("did", strDID);
		// An ArrayList matches the Serializable overload of putExtra.
		intent.putExtra("list", videoPaths);
		intent.putExtra("date", groupPath);
		intent.putExtra("camera_name", cameraName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		groupList.clear();
		groupList = null;
		childMap.clear();
		childMap = null;
	}
}
