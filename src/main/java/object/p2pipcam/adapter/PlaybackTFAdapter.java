/*
 * Groups recording file names by a date cut from each name and serves them to an expandable list.
 * addFile fills two structures together: dates holds each date once, in the order first seen, and
 * files maps each date to its {name, size text} pairs, so every entry of dates has a key in files.
 * Group and child rows are inflated anew on each call and filled from getGroupTitleAndSum and
 * getChild.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dortenex.wifivideoscope.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's TF-card recordings, one group per date (in the order the dates arrive), each child a
 * file name with its size.
 */
public class PlaybackTFAdapter extends BaseExpandableListAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Gives the groups their order, which the HashMap alone would not keep.
	 */
	private List<String> dates = new ArrayList<String>();
	private Map<String, List<String[]>> files = new HashMap<String, List<String[]>>();

	public PlaybackTFAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The date is the eight digits after the first "_" of the name, e.g. "a_20150307_140530.avi"
	 * goes to the group of 20150307.
	 */
	public void addFile(String name, int size) {
		// The name needs a "_" followed by at least eight characters, or substring throws. With no
		// "_" at all, indexOf is -1, so the date becomes characters 0 to 7.
		String date = name.substring(name.indexOf("_") + 1, name.indexOf("_") + 9);
		// Only a date's first file opens a group, so dates never holds duplicates.
		if (!files.containsKey(date)) {
			dates.add(date);
			files.put(date, new ArrayList<String[]>());
		}
		// Formatter turns the byte count into short readable text for the context's locale; size
		// is an int, so it tops out near 2 GB.
		files.get(date).add(new String[] { name, Formatter.formatFileSize(context, size) });
	}

	/**
	 * {title, sum}: the date as yyyy-MM-dd and the number of its files.
	 */
	public String[] getGroupTitleAndSum(int group) {
		String date = dates.get(group);
		// Assumes an eight-character date: "20150307" gives "2015", "03" and the rest "07", so
		// "2015-03-07".
		return new String[] { date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6),
				String.valueOf(files.get(date).size()) };
	}

	@Override
	public int getGroupCount() {
		return dates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return files.get(dates.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dates.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return files.get(dates.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// No convertView reuse: each call inflates a fresh header row.
		convertView = inflater.inflate(R.layout.playbacktf_group_item, null);
		String[] strings = getGroupTitleAndSum(groupPosition);
		((TextView) convertView.findViewById(R.id.header_tv_date)).setText(strings[0]);
		((TextView) convertView.findViewById(R.id.header_tv_sum)).setText(strings[1]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		convertView = inflater.inflate(R.layout.loaded_list_item, null);
		// The child is the array stored by addFile: index 0 is the name, index 1 the formatted
		// size.
		String[] file = (String[]) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.file_name)).setText(file[0]);
		((TextView) convertView.findViewById(R.id.file_size)).setText(file[1]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
