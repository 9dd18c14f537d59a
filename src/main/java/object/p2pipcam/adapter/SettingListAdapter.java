package object.p2pipcam.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dortenex.wifivideoscope.R;

import java.util.List;

/**
 * One row per setting name, in the order of the list.
 */
public class SettingListAdapter extends ArrayAdapter<String> {

	public SettingListAdapter(Context context, List<String> names) {
		super(context, R.layout.setting_list_item, names);
	}
}
