/*
 * Shows a caller-supplied list of name strings, one newly inflated row each. Each row shows the
 * whole string as its name, and the file_size view shows a timestamp parsed from that same string.
 * Unlike the "!"-splitting variant, entries are not split and are never greyed against the played
 * list. The load-time area of the shared layout is hidden on every row.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.util.List;

import object.p2pipcam.system.MyAplication;

public class TwoListViewLoadedAdapter1 extends BaseAdapter {
	private LayoutInflater inflater = null;
	private MyAplication application = null;
	private TextView textView_name = null;
	private TextView textView_size = null;
	private TextView textView_load_time = null;
	private LinearLayout layout=null;
	private ImageView imageView = null;
	private int count;
	private int position = 0;
	private ProgressBar progressBar = null;
	private ImageView imageView_play = null;
	private List<String> liste = null;
	private String name=null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();

		}
	};

	public TwoListViewLoadedAdapter1(Context context,List<String> liste) {
		inflater = LayoutInflater.from(context);
		application = (MyAplication) context.getApplicationContext();
		count = liste.size();
		// The list is held by reference, so getCount and getView reflect changes the caller makes
		// to it before the next refresh.
		this.liste=liste;
	}

	@Override
	public int getCount() {
		return liste.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		// The entry is shown unchanged, so any extension or suffix appears in the name column.
		name=liste.get(position);
		// A new row is inflated on every call and convertView is discarded, so each row starts
		// from the layout's defaults.
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		imageView_play = (ImageView)convertView.findViewById(R.id.loaded_play_imageView2);
		textView_name = (TextView) convertView.findViewById(R.id.file_name);
		textView_size = (TextView) convertView.findViewById(R.id.file_size);
		layout = (LinearLayout) convertView.findViewById(R.id.load_time_layout);
		// Hiding the load-time layout collapses that area, because these entries carry no separate
		// date.
		layout.setVisibility(View.GONE);
		textView_name.setText(name);
		textView_size.setText(getFileTime(liste.get(position)));
		return convertView;
	}

	/**
	 * With m the first underscore and j the last: the year comes from m+1 to m+4, the month from
	 * m+5 to m+6, and the day from m+7 up to j. Hours, minutes and seconds are the pairs after j.
	 * It throws StringIndexOutOfBoundsException if there is no underscore, only one underscore, or
	 * fewer than six characters after j.
	 */
	private String getFileTime(String fileName){// expects <prefix>_yyyyMMdd_HHmmss...
		int m = fileName.indexOf("_");
		int j = fileName.lastIndexOf("_");
		return fileName.substring(m+1, m+5)+"-"+fileName.substring(m+5, m+7)+"-"+fileName.substring(m+7, j)
				+" "+fileName.substring(j+1, j+3)+":"+fileName.substring(j+3,j+5)+":"+fileName.substring(j+5, j+7);
	}
	
}
