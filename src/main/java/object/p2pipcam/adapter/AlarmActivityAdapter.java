/*
 * Shows cameras as rows of name over id. The adapter keeps the caller's list, not a copy, so edits
 * to that list show after notifyDataSetChanged. Row ids are plain positions.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.util.List;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * The cameras of the alarm tab, one row each with its name and id. Reads the list live, so the
 * activity changes it and calls notifyDataSetChanged.
 */
public class AlarmActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CameraParamsBean> list;

	public AlarmActivityAdapter(Context context, List<CameraParamsBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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

	/**
	 * Returns the same bean as getItem, only already typed, so callers need no cast; a position
	 * outside the list throws as list.get does.
	 */
	public CameraParamsBean getItemCam(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when offered, and both texts are set on every call, so a reused
		// row never keeps the previous camera's name or id.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plain, parent, false);
		}
		CameraParamsBean camera = list.get(position);
		((TextView) convertView.findViewById(R.id.plain_title)).setText(camera.getName());
		((TextView) convertView.findViewById(R.id.plain_text)).setText(camera.getDid());
		return convertView;
	}
}
