/*
 * Reads the camera's alarm rows once in onCreate into maps keyed content and createtime. It closes
 * the cursor and the database before binding, then shows the rows through a SimpleAdapter on the
 * plain row layout.
 */
package object.ledashtest.client;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.utils.DatabaseUtil;

/**
 * One camera's alarms (extras cameraid, camera_name), newest first: the alarm as the camera
 * reported it and when. A plain text shows when there are none.
 */
public class AlarmLogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmlog);
		((TextView) findViewById(R.id.alarmlog_title)).setText(getIntent().getStringExtra("camera_name"));
		ArrayList<Map<String, String>> alarms = new ArrayList<Map<String, String>>();
		DatabaseUtil dbUtil = new DatabaseUtil(this).open();
		Cursor c = dbUtil.queryAllAlarmRecord(getIntent().getStringExtra("cameraid"));
		while (c.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", c.getString(c.getColumnIndex("content")));
			map.put("createtime", c.getString(c.getColumnIndex("createtime")));
			alarms.add(map);
		}
		c.close();
		dbUtil.close();
		ListView listView = (ListView) findViewById(R.id.alarmlog_listview);
		// The ListView shows this view by itself whenever the adapter has no rows, so no count
		// check is needed.
		listView.setEmptyView(findViewById(R.id.alarmlog_none));
		// Keys and view ids pair by position: content goes into plain_title and createtime into
		// plain_text.
		listView.setAdapter(new SimpleAdapter(this, alarms, R.layout.plain,
				new String[] { "content", "createtime" }, new int[] { R.id.plain_title, R.id.plain_text }));
	}
}
