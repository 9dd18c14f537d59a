/*
 * Shows a caller-supplied list of entries, each split at its first "!". The text before the "!" is
 * shown as the name. The whole entry is parsed for a timestamp shown in the file_size view. Any
 * name found in the application's list of played names is drawn in translucent grey. Each row is
 * newly inflated, and the load-time area is hidden.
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

public class TwoListViewLoadedAdapter extends BaseAdapter {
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

	public TwoListViewLoadedAdapter(Context context,List<String> liste) {
		inflater = LayoutInflater.from(context);
		application = (MyAplication) context.getApplicationContext();
		count = liste.size();
		// The caller's list is kept by reference, and getCount and getView read it on each call.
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
		// An entry without "!" makes indexOf return -1, so substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		name=liste.get(position).substring(0, liste.get(position).indexOf("!"));
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		imageView_play = (ImageView)convertView.findViewById(R.id.loaded_play_imageView2);
		textView_name = (TextView) convertView.findViewById(R.id.file_name);
		textView_size = (TextView) convertView.findViewById(R.id.file_size);
		layout = (LinearLayout) convertView.findViewById(R.id.load_time_layout);
		// The loaded-time part of the shared row layout is hidden, since these entries carry no
		// date.
		layout.setVisibility(View.GONE);
		textView_name.setText(name);
		// The grey colour is only ever applied, never reset, which stays correct only because
		// every row is freshly inflated; if rows are recycled, the default colour must be restored
		// in the else case.
		if (application.getListPlayNames().contains(name)) {
			// 0x60000000 is black with alpha 0x60 (96 of 255), so the text shows at about 38%
			// opacity.
			textView_name.setTextColor(0x60000000);
			textView_size.setTextColor(0x60000000);
		}
		// Parsing uses the full entry, so an underscore after the "!" moves the last-underscore
		// position j used for the time fields.
		textView_size.setText(getFileTime(liste.get(position)));
		return convertView;
	}

	/**
	 * The year is the four characters after the first underscore m, the month the next two, and
	 * the day runs up to the last underscore j. The time is the three digit pairs after j. It
	 * throws StringIndexOutOfBoundsException if m equals j or fewer than six characters follow j.
	 */
	private String getFileTime(String fileName){// expects <prefix>_yyyyMMdd_HHmmss...
		int m = fileName.indexOf("_");
		int j = fileName.lastIndexOf("_");
		return fileName.substring(m+1, m+5)+"-"+fileName.substring(m+5, m+7)+"-"+fileName.substring(m+7, j)
				+" "+fileName.substring(j+1, j+3)+":"+fileName.substring(j+3,j+5)+":"+fileName.substring(j+5, j+7);
	}
	
}
