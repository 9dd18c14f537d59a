package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * One row per date group: the thumbnail of the group's first video, the date and the number of
 * videos.
 */
public class LocalVideoListActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> groups;
	private Map<String, ArrayList<String>> childMap;
	private Map<String, Bitmap> bmps = new HashMap<String, Bitmap>();
	private int thumbSide;

	public LocalVideoListActivityAdapter(Context context, List<String> groups,
			Map<String, ArrayList<String>> childMap, int thumbSide) {
		inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.childMap = childMap;
		this.thumbSide = thumbSide;
		initBmp();
	}

	public void updateGroup(List<String> groups) {
		this.groups = groups;
	}

	public void updateChild(Map<String, ArrayList<String>> childMap) {
		this.childMap = childMap;
	}

	/**
	 * Reads each group's first video again and refreshes the rows.
	 */
	public void initBmp() {
		bmps.clear();
		for (String date : groups) {
			bmps.put(date, getBmp(childMap.get(date).get(0)));
		}
		notifyDataSetChanged();
	}

	/**
	 * The first frame as VideoActivity reads it: little-endian tag, length, width (and height for
	 * tag 1), then an H.264 frame (tag 1) or an image (tag 2). Null for anything else.
	 */
	private Bitmap getBmp(String path) {
		Bitmap bmp = null;
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] head = new byte[12];
			in.read(head);
			ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			int tag = bb.getInt();
			int len = bb.getInt();
			// Other files (an mp4 too) and lengths beyond the file give no thumbnail.
			if ((tag == 1 || tag == 2) && len >= 0 && len <= new File(path).length()) {
				byte[] frame = new byte[len];
				if (tag == 1) {
					in.skip(4);
				}
				in.read(frame);
				if (tag == 2) {
					bmp = BitmapFactory.decodeByteArray(frame, 0, len);
				} else {
					byte[] yuv = new byte[1382400];
					int[] wh = new int[2];
					if (NativeCaller.DecodeH264Frame(frame, 1, yuv, len, wh) > 0) {
						byte[] rgb = new byte[wh[0] * wh[1] * 2];
						NativeCaller.YUV4202RGB565(yuv, rgb, wh[0], wh[1]);
						bmp = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.RGB_565);
						bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp == null ? null : Bitmap.createScaledBitmap(bmp, thumbSide, thumbSide, true);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_video_list_item, null);
		}
		String date = groups.get(position);
		((ImageView) convertView.findViewById(R.id.localvideo_item_img)).setImageBitmap(bmps.get(date));
		((TextView) convertView.findViewById(R.id.localvideo_item_date)).setText(date);
		((TextView) convertView.findViewById(R.id.localvideo_item_sum)).setText(String.valueOf(childMap.get(date).size()));
		return convertView;
	}
}
