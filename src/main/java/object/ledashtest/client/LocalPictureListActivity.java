/*
 * onCreate only wires the title, the back button and the list. The rows are rebuilt in onStart
 * from the database's picture rows for strDID into maps keyed path and name. The same list serves
 * the click handler, which passes the chosen path to ImageActivity.
 */
package object.ledashtest.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dortenex.wifivideoscope.ImageActivity;
import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.utils.DatabaseUtil;

/**
 * One camera's pictures on the phone (extras cameraid, camera_name), newest first; a tap shows
 * the picture in ImageActivity.
 */
public class LocalPictureListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private TextView tvNoPic;
	private String strDID;
	/**
	 * Cleared and refilled on each start. onItemClick reads it by position, so it must stay the
	 * list the adapter was built from.
	 */
	private ArrayList<Map<String, String>> pictures = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_picture);
		strDID = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.tv_camera_setting)).setText(getIntent().getStringExtra("camera_name"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Set after finish, so the screen slides out to the right.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		tvNoPic = (TextView) findViewById(R.id.localpic_tv_nopic);
		mListView = (ListView) findViewById(R.id.localpic_listview);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Reads the rows again on every start, so a picture deleted in ImageActivity is gone on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		pictures.clear();
		DatabaseUtil mDbUtil = new DatabaseUtil(this).open();
		Cursor c = mDbUtil.queryAllPicture(strDID);
		while (c.moveToNext()) {
			String path = c.getString(c.getColumnIndex("filepath"));
			// A row whose file is gone is deleted and not listed.
			if (!new File(path).exists()) {
				mDbUtil.deleteVideoOrPicture(strDID, path, DatabaseUtil.TYPE_PICTURE);
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("path", path);
			map.put("name", new File(path).getName());
			pictures.add(map);
		}
		c.close();
		mDbUtil.close();
		// SimpleAdapter loads the path string into the ImageView as a Uri when it is not a
		// resource id, so each row shows the picture itself. A new adapter is set each time
		// because pictures was rebuilt.
		mListView.setAdapter(new SimpleAdapter(this, pictures, R.layout.local_picture_item,
				new String[] { "path", "name" }, new int[] { R.id.localpic_item_img, R.id.localpic_item_name }));
		// The hint shows only when no picture file remained.
		tvNoPic.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImageActivity.class);
		intent.putExtra(ImageActivity.EXTRA_FILE1, pictures.get(position).get("path"));
		startActivity(intent);
	}
}
