package object.ledashtest.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.VideoPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of one date group (extras list, date, camera_name) as a grid of file names; a tap
 * plays the video in VideoPlayer.
 */
public class LocalVideoGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_video_grid);
		list = getIntent().getStringArrayListExtra("list");
		((TextView) findViewById(R.id.tv_camera_setting)).setText(
				getIntent().getStringExtra("camera_name") + " " + getIntent().getStringExtra("date"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		ArrayList<String> names = new ArrayList<String>();
		for (String path : list) {
			names.add(new File(path).getName());
		}
		GridView gridView = (GridView) findViewById(R.id.localvideo_gridview);
		gridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// SEEK_TO is shared by every VideoPlayer, so a new video starts from the beginning.
		VideoPlayer.SEEK_TO = 0;
		startActivity(new Intent(this, VideoPlayer.class).putExtra(VideoPlayer.EXTRA_FILE, list.get(position)));
	}
}
