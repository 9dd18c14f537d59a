/*
 * Builds the menu for one camera from its type. Type 2 gets four rows with Settings first. Every
 * other value gets three rows: Edit, Delete and the local-picture album. getView reuses recycled
 * rows through a ViewHolder. It also picks a background by position, so the first and last rows
 * get rounded corners.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

/**
 * Menu rows for a camera. The labels and icons are parallel arrays and must keep the same
 * length and order.
 */
public class MainSettingAdapter extends BaseAdapter{

	private String[] labels;
	private int[] icons;
	private LayoutInflater inflater;

	public MainSettingAdapter(Context context, int cameraType)
	{
		inflater = LayoutInflater.from(context);
		Resources resource = context.getResources();
		// Each branch sizes labels and icons identically, which keeps getView's index into icons
		// in range for every label.
		if(cameraType != 2)
		{
			labels = new String[3];
			labels[0]=resource.getString(R.string.edit);
			labels[1]=resource.getString(R.string.delete_camera);
			labels[2]=resource.getString(R.string.check_localpic);
			icons = new int[3];
			icons[0]=R.drawable.ic_edit_camera;
			icons[1]=R.drawable.ic_delete_camera;
			icons[2]=R.drawable.ic_menu_album_inverse;
		}
		else
		{
			labels = new String[4];
			labels[0]=resource.getString(R.string.setting);
			labels[1]=resource.getString(R.string.edit);
			labels[2]=resource.getString(R.string.delete_camera);
			labels[3]=resource.getString(R.string.check_localpic);
			icons = new int[4];
			icons[0]=R.drawable.ic_setting_camera;
			icons[1]=R.drawable.ic_edit_camera;
			icons[2]=R.drawable.ic_delete_camera;
			icons[3]=R.drawable.ic_menu_album_inverse;
		}
	}
	
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		TextView tv;
		ImageView img;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row caches its two child views in its tag; a recycled row reads them back, so
		// findViewById runs only once per inflated row.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.mainsetting_listitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.img); 
			holder.tv = (TextView)convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Every row's background is set again on each call, because a recycled row may arrive
		// still carrying the shape of another position.
		if(labels.length==0)
		{
			convertView.setBackgroundResource(R.drawable.listitem_one_pressed_selector);
		}
		else
		{
			// With three rows, position 0 gets the top-corner selector, 1 the plain one and 2 the
			// bottom-corner selector; with four, positions 1 and 2 are both plain.
			if(position==0)
			{
				convertView.setBackgroundResource(R.drawable.listitem_pressed_top_corner_selector);
			}
			else if(position==labels.length-1)
			{
				convertView.setBackgroundResource(R.drawable.listitem_pressed_bottom_corner_selector);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
			}
		}
		holder.tv.setText(labels[position]);
		// The icon is applied as the image view's background, not its source.
		holder.img.setBackgroundResource(icons[position]);
		return convertView;
	}
}
