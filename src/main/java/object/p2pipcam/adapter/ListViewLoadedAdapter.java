/*
 * Binds the application's shared play list to a list of rows, one per entry, with the display
 * name, a timestamp parsed out of that name, and the entry's date formatted as text. The play list
 * is read from the application object on every call, so getCount and getView always see its
 * current contents rather than a copy taken when the adapter was built. Each getView inflates a
 * fresh row and fills it from the entry at that position.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import object.p2pipcam.system.MyAplication;

/**
 * Lists the application's play list of MovieInfo entries, and inflates one row per call.
 */
public class ListViewLoadedAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private MyAplication application = null;
	private TextView textView_name = null;
	private TextView textView_size = null;
	private TextView textView_load_time = null;
	private ImageView imageView = null;
	private int count;
	private int position = 0;
	private ProgressBar progressBar = null;
	private ImageView imageView_play = null;
	/**
	 * Bound to the looper of the thread that constructs the adapter, so any message posted to it
	 * refreshes the list on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();

		}
	};

	public ListViewLoadedAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		application = (MyAplication) context.getApplicationContext();
		count = application.getPlayList().size();
	}

	@Override
	public int getCount() {
		// Reads the live size, so rows added to or removed from the play list show up after the
		// next refresh.
		return application.getPlayList().size();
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
		// The recycled convertView is ignored and a new row is inflated every time, so no text
		// from an earlier row can carry over.
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		imageView_play = (ImageView)convertView.findViewById(R.id.loaded_play_imageView2);
		textView_name = (TextView) convertView.findViewById(R.id.file_name);
		textView_size = (TextView) convertView.findViewById(R.id.file_size);
		textView_load_time = (TextView) convertView.findViewById(R.id.load_time);
		textView_name.setText(application.getPlayList().get(position).getDisplayName());
		// The file_size view receives the timestamp parsed from the display name, not a size.
		textView_size.setText(getFileTime(application.getPlayList().get(position).getDisplayName()));
		textView_load_time.setText(getTime(application.getPlayList().get(position).getDate()));
		return convertView;
	}
	
	private String getTime(Date date){//yyyy-MM-dd HH:mm:ss
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatDate.format(date);
	}
	
	/**
	 * With m at the first underscore and j at the last, the year is m+1 to m+4, the month m+5 to
	 * m+6, the day from m+7 up to j, and hours, minutes and seconds are the three digit pairs
	 * after j. A name with one underscore (m equals j) or fewer than six characters after j throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getFileTime(String fileName){// expects <prefix>_yyyyMMdd_HHmmss...
		int m = fileName.indexOf("_");
		int j = fileName.lastIndexOf("_");
		return fileName.substring(m+1, m+5)+"-"+fileName.substring(m+5, m+7)+"-"+fileName.substring(m+7, j)
				+" "+fileName.substring(j+1, j+3)+":"+fileName.substring(j+3,j+5)+":"+fileName.substring(j+5, j+7);
	}
	
	/**
	 * Integer division truncates toward zero, so 3,500,000 bytes gives 3417 after the first
	 * division and then "3MB"; anything under 1,048,576 bytes shows as "0MB".
	 */
	private String getSizeM(long size){
		return size/1024/1024+"MB";
	}

}
