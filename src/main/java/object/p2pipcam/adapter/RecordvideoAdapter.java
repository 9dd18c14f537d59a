package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.text.SimpleDateFormat;
import java.util.List;

import object.ledashtest.client.MovieInfo;

/**
 * The phone's videos: each row shows the file name and the time the file was last changed. The list is
 * read live, so removing entries and calling notifyDataSetChanged updates the rows.
 */
public class RecordvideoAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<MovieInfo> list = null;

	public RecordvideoAdapter(Context context, List<MovieInfo> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		((TextView) convertView.findViewById(R.id.file_name)).setText(list.get(position).getDisplayName());
		((TextView) convertView.findViewById(R.id.file_size)).setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(list.get(position).getDate()));
		return convertView;
	}
}
