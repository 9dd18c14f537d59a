package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * One row per camera: thumbnail, name, status and how many files the phone holds for it. Mode 1
 * (phone) shows the count, mode 2 (the camera's TF card) hides it.
 */
public class VideoActivityAdapter extends BaseAdapter {
	// Status texts indexed by the P2P status 0..7.
	private static final int[] STATUS = { R.string.pppp_status_connecting,
			R.string.pppp_status_initialing, R.string.pppp_status_online,
			R.string.pppp_status_connect_failed, R.string.pppp_status_disconnect,
			R.string.pppp_status_invalid_id, R.string.device_not_on_line,
			R.string.pppp_status_connect_timeout };
	private LayoutInflater inflater;
	private ArrayList<CameraParamsBean> list;
	private boolean isOver = false;
	private int mode = 1;

	public VideoActivityAdapter(Context context, ArrayList<CameraParamsBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Set once the counts are scanned; until then the count shows the loading text.
	 */
	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** The text of a P2P status, for this list and the camera tab's. */
	public static int statusText(int status) {
		return status >= 0 && status < STATUS.length ? STATUS[status] : R.string.pppp_status_unknown;
	}

	public void changeCameraStatus(String did, int status) {
		for (CameraParamsBean camera : list) {
			if (camera.getDid().equals(did)) {
				camera.setStatus(status);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_activity_listitem, null);
		}
		CameraParamsBean camera = list.get(position);
		((ImageView) convertView.findViewById(R.id.video_item_img)).setImageBitmap(camera.getBmp());
		((TextView) convertView.findViewById(R.id.video_item_name)).setText(camera.getName());
		((TextView) convertView.findViewById(R.id.video_item_status)).setText(statusText(camera.getStatus()));
		TextView tvSum = (TextView) convertView.findViewById(R.id.video_item_sum);
		tvSum.setText(isOver ? String.valueOf(camera.getSum()) : inflater.getContext().getString(R.string.date_loading));
		tvSum.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
