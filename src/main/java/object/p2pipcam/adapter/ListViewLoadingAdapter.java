/*
 * Lists the application's download queue, always skipping its first element. Row i shows element
 * i+1 under a fixed status label. A queue of three names therefore yields two rows, showing
 * elements 1 and 2.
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

import object.p2pipcam.system.MyAplication;

public class ListViewLoadingAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private TextView textView_name = null;
	private TextView textView_statu = null;
	private MyAplication application = null;
	private List<String> loads = null;
	public ListViewLoadingAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			application = (MyAplication) context.getApplicationContext();
			loads = application.getListLoads();
		}
	@Override
	public int getCount() {
			// Subtracts one because element 0 is never shown; an empty list makes this -1.
			return loads.size()-1;
		}

	@Override
	public Object getItem(int position) {
			return position-1;
		}

	@Override
	public long getItemId(int position) {
			return position-1;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.loading_list_item, null);
		textView_name = (TextView) convertView
				.findViewById(R.id.loading_name);
		textView_statu = (TextView) convertView
				.findViewById(R.id.loading_statu);
		// The +1 offset matches the shorter count in getCount, so the last row reads the last
		// element.
		textView_name.setText(loads.get(position+1));
		// The same fixed status label is set on every row, whatever the entry.
		textView_statu.setText("\u043f\u0457\u0405\u0418\u0491\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405");
			return convertView;
		}
	 
	

}
