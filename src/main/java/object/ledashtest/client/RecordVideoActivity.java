/*
 * Lists the .avi recordings found under the wificam/video folder of external storage, lets the
 * user open, delete or filter them by time. onCreate builds the views and the time-filter popup,
 * then starts a background scan that fills playList. When the scan ends, the list is sorted and
 * shown in listView_loaded. The context menu deletes one file or all files on background threads
 * and updates playList afterwards on the UI thread. The popup's OK button builds list_select from
 * the times in the file names and swaps it in for the full list. Both lists open the chosen file
 * in an outside viewer.
 */
package object.ledashtest.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.RecordvideoAdapter;
import object.p2pipcam.adapter.TwoListViewLoadedAdapter1;
import object.p2pipcam.system.MyAplication;
import object.p2pipcam.system.MyTextView;
import object.p2pipcam.utils.ComparatorListAllVideo;

public class RecordVideoActivity extends BaseActivity {
	private TextView textView_top = null;
	private Button button;
	/**
	 * Every scanned recording, filled on the scan's background thread and only read or changed by
	 * UI handlers after the scan ends; rows of listView_loaded index straight into it.
	 */
	private List<MovieInfo> playList = null;
	/**
	 * Display names that passed the last time filter, rebuilt on each OK press; rows of
	 * listView_select index into this list, not into playList.
	 */
	private List<String> list_select = null;
	private ListView listView_select = null;
	private ListView listView_loaded = null;
	private RecordvideoAdapter adapter2 = null;
	/**
	 * Saved when a context item is chosen and read later by the single-delete task, both in the
	 * background and in onPostExecute.
	 */
	private AdapterView.AdapterContextMenuInfo info = null;
	private MyAplication application;
	private Spinner btn_year1, btn_mouth1, btn_day1, btn_hour1, btn_minute1,
			btn_year2, btn_mouth2, btn_day2, btn_hour2, btn_minute2;
	private Button button_select = null;
	private PopupWindow popupWindow_select = null;
	private String time1 = null;
	private String time2 = null;
	/**
	 * Shown while the folder scan runs.
	 */
	private ProgressDialog dialog = null;
	private int TAG = 0;
	/**
	 * Shown and non-cancelable while delete-all runs, so the list cannot be touched meanwhile.
	 */
	private ProgressDialog dialog2 = null;

	@Override
	protected void onRestart() {
		// adapter2 is only assigned when the loading task finishes, so it is still null until
		// then; that task refreshes the list itself.
		if (adapter2 != null) {
			adapter2.notifyDataSetChanged();
		}
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_tf_activity);
		application = ((MyAplication) getApplication());
		dialog2 = new ProgressDialog(this);
		
		dialog2.setMessage(returnString(R.string.dele_later));
		dialog2.setCancelable(false);
		TAG = getIntent().getIntExtra("tag", 0);
		// 查找控件
		findView();
		dialog = new ProgressDialog(this);
		dialog.setMessage(returnString(R.string.date_loading));
		// The popup is built here, before any click on button_select can show it.
		initSelectPopupWindow();
		// 注册上下文菜单
		registerForContextMenu(listView_loaded);
		// 设置监听
		button_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_select.showAtLocation(button_select, Gravity.CENTER,
						0, 0);

			}
		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		listView_select.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Files are opened with ACTION_VIEW and type video/avi, so the system offers
				// whichever installed app handles that type. The file is the scanned one of that
				// name, handed over through the app's FileProvider.
				String path = null;
				// Matches by display name, so if two scanned files share a name, the last one in
				// playList wins.
				for (MovieInfo movieInfo : playList) {
					if (movieInfo.getDisplayName().equals(list_select.get(position))) {
						path = movieInfo.getPath();
					}
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(RecordVideoActivity.this,
						getPackageName() + ".my.package.name.provider", new File(path)), "video/avi");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});
		listView_loaded.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position maps directly into playList because adapter2 was built on that same
				// list after sorting.
				String path = playList.get(position).getPath();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(RecordVideoActivity.this,
						getPackageName() + ".my.package.name.provider", new File(path)), "video/avi");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});
		
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// The folder is created if absent, so a first run scans an empty folder and ends
				// with an empty list.
				File file = new File(Environment.getExternalStorageDirectory(), "wificam/video");
				if (!file.exists()) {
					file.mkdirs();// 若无文件夹，则新建一个
				}
				getVideoFile(file);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				dialog.cancel();
				if (playList.size() == 0) {
					showToast(R.string.no_file_show);
				}
				// Sorting happens before the adapter is built, so row positions match the sorted
				// order used by the click and delete handlers.
				Collections.sort(playList, new ComparatorListAllVideo());
				adapter2 = new RecordvideoAdapter(RecordVideoActivity.this, playList);
				listView_loaded.setAdapter(adapter2);
				if(playList.size()==0) {
					listView_loaded.setVisibility(View.GONE);
					showToast(R.string.no_file_show);
				}
			}
		}.execute();

	}

	private void findView() {
		playList = new ArrayList<MovieInfo>();
		button = (Button) findViewById(R.id.back);
		listView_loaded = (ListView) findViewById(R.id.loaded_act_listview);
		listView_select = (ListView) findViewById(R.id.loaded_act_listview_select);
		button_select = (Button) findViewById(R.id.select_shuju);
		textView_top = (TextView) findViewById(R.id.text_top_show);
		textView_top.setText(returnString(R.string.phone_video_file));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Only the full list gets this menu; item ids 2, 3 and 7 are the ones handled in
		// onContextItemSelected.
		if (v.getId() == R.id.loaded_act_listview) {
			menu.setHeaderTitle(returnString(R.string.warm_pormt));
			menu.add(0, 2, 0, returnString(R.string.del_locd_file));
			menu.add(0, 3, 0, returnString(R.string.del_all_file));
			menu.add(0, 7, 0, returnString(R.string.cancl));
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row of listView_loaded, which equals the playList
		// index.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 2:
			new AsyncTask<Void, Void, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {
					File file = new File(playList.get(info.position).getPath());
					System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u042a\u0408\u043f\u0457\u0405" + file.exists());
					boolean delete = file.delete();
					System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u0419\u00b5\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405" + delete);
					// True when the file is gone.
					return !file.exists();
				}
				@Override
				protected void onPostExecute(Boolean gone) {
					// A file still there stays listed. The list changes here, on the UI thread.
					if (!gone) {
						showToast(R.string.del_fail);
						return;
					}
					playList.remove(info.position);
					showToast(R.string.del_cucess);
					if (playList.size() == 0) {
						listView_loaded.setVisibility(View.GONE);
						showToast(R.string.no_file_show);
					}
					adapter2.notifyDataSetChanged();
				}
			}.execute();
			break;
		case 3:

			showSureDialogDele();

			break;
		case 7:

			break;
		}
		// Returning false lets normal menu processing continue after this handler.
		return false;
	}

	/**
	 * Asks for confirmation, then deletes every listed file on a background thread and keeps only
	 * entries whose file is still there.
	 */
	public void showSureDialogDele() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RecordVideoActivity.this);
		builder.setIcon(R.drawable.app);
		builder.setTitle(returnString(R.string.warning));
		builder.setMessage(returnString(R.string.suer_dele_all));
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The size is taken on the UI thread before the task starts; playList is
						// not changed until onPostExecute, so the background loop sees a stable
						// list.
						final int size=playList.size();
						// Entries whose file could not be deleted.
						final List<MovieInfo> kept = new ArrayList<MovieInfo>();
						new AsyncTask<Void, Void, Void>(){
							@Override
							protected void onPreExecute() {
								dialog2.show();
							}
							@Override
							protected Void doInBackground(Void... params) {
								for (int i = 0; i < size; i++) {
									Log.d("tag", "size=="+size);
									File file = new File(
											playList.get(i).getPath());
									System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u042a\u0408\u043f\u0457\u0405" + file.exists());
									boolean delete = file.delete();
									System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u0419\u00b5\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405" + delete);
									if (file.exists()) {
										kept.add(playList.get(i));
									}
								}
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								// The list changes on the UI thread only after every delete has
								// run; files still there stay listed.
								playList.retainAll(kept);
								// An empty list hides the view; any entry left means at least one
								// delete failed, so the failure toast is shown.
								if (playList.size() == 0) {
									listView_loaded.setVisibility(View.GONE);
								} else {
									showToast(R.string.del_fail);
								}
								adapter2.notifyDataSetChanged();
								dialog2.dismiss();
							}
						}.execute();
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Builds the time-filter popup with a start row and an end row of five spinners each (year,
	 * month, day, hour, minute). The lists come from the application object. The start row is
	 * preset from the current date. Year, month, day and hour are mirrored between the two rows.
	 * The OK button filters playList and the other button restores the full list.
	 */
	public void initSelectPopupWindow() {
		// 加载弹出框的布局
		View pop_select = LayoutInflater.from(RecordVideoActivity.this).inflate(
				R.layout.popup_select, null);
		Button button = (Button) pop_select.findViewById(R.id.button_ok);
		Button btn_cancel = (Button) pop_select.findViewById(R.id.button_all);
		((MyTextView) pop_select.findViewById(R.id.time_select_show))
				.setText(getResources().getString(R.string.time_select_show_locod));

		// 时间选择spinner
		btn_year1 = (Spinner) pop_select.findViewById(R.id.button_year1);
		btn_mouth1 = (Spinner) pop_select.findViewById(R.id.button_mounth1);
		btn_day1 = (Spinner) pop_select.findViewById(R.id.button_day1);
		btn_hour1 = (Spinner) pop_select.findViewById(R.id.button_hour1);
		btn_minute1 = (Spinner) pop_select.findViewById(R.id.button_minute1);

		btn_year2 = (Spinner) pop_select.findViewById(R.id.button_year2);
		btn_mouth2 = (Spinner) pop_select.findViewById(R.id.button_mouths2);
		btn_day2 = (Spinner) pop_select.findViewById(R.id.button_day2);
		btn_hour2 = (Spinner) pop_select.findViewById(R.id.button_hour2);
		btn_minute2 = (Spinner) pop_select.findViewById(R.id.button_minute2);

		btn_year1.setAdapter(showSpnner(application.getList_year()));
		btn_year2.setAdapter(showSpnner(application.getList_year()));

		btn_mouth1.setAdapter(showSpnner(application.getList_mouth()));
		btn_mouth2.setAdapter(showSpnner(application.getList_mouth()));

		btn_day1.setAdapter(showSpnner(application.getList_day()));
		btn_day2.setAdapter(showSpnner(application.getList_day()));

		btn_hour1.setAdapter(showSpnner(application.getList_hour()));
		btn_hour2.setAdapter(showSpnner(application.getList_hour()));

		btn_minute1.setAdapter(showSpnner(application.getList_minute()));
		btn_minute2.setAdapter(showSpnner(application.getList_minute()));
		// Spinner positions come from the current date: month 3 gives index 2, day 15 gives index
		// 14, hour 9 gives index 9. Any exception here is swallowed and the spinners keep their
		// first item.
		try {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int mouth = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			Log.d("tag", "year==" + year + "  mouth" + mouth + "  day" + day
					+ "  hour" + hour);
			btn_year1.setSelection(year - 2012);
			btn_mouth1.setSelection(mouth - 1);
			btn_day1.setSelection(day - 1);
			btn_hour1.setSelection(hour);
		} catch (Exception e) {
		}

		// The popup is five sixths of the screen width; focusable and outside-touchable with a
		// background so a touch outside can close it.
		popupWindow_select = new PopupWindow(
				pop_select,
				getWindowManager().getDefaultDisplay().getWidth() * 5 / 6,
				LayoutParams.WRAP_CONTENT);
		popupWindow_select.setAnimationStyle(R.style.AnimationPreview);
		popupWindow_select.setFocusable(true);
		popupWindow_select.setOutsideTouchable(true);
		popupWindow_select.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置透明背景

		// Each of these listeners copies a start field to the end spinner, or back, so the two
		// rows share year, month, day and hour. Minutes stay independent, and that is what the OK
		// button compares to pick range or exact mode.
		btn_year1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_year2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_mouth1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_mouth2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_day1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_day2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_hour1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_hour2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_year2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_year1.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_mouth2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_mouth1.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_day2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_day1.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_hour2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				btn_hour1.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Restores the full list, unless playList is empty, in which case that list stays hidden.
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playList.size() != 0) {
					listView_loaded.setVisibility(View.VISIBLE);
					listView_select.setVisibility(View.GONE);
				}

				popupWindow_select.dismiss();
			}
		});
		// 设置监听
		/**
		 * 根据年->月->日->时->分的顺序，进行 时间比较。
		 * 根据这个开始时间 和 结束时间 从【playList】中筛出文件名在这个时间段的文件。
		 */
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the minute spinners are parsed on their own, to decide below between a
				// range filter and an exact match.
				int start_minu=Integer.parseInt(btn_minute1.getSelectedItem().toString().trim());
				int end_minu=Integer.parseInt(btn_minute2.getSelectedItem().toString().trim());
				time1 = btn_year1.getSelectedItem().toString()
						+ btn_mouth1.getSelectedItem().toString()
						+ btn_day1.getSelectedItem().toString();
				time1.replaceAll(" ", "");
				time2 = btn_year2.getSelectedItem().toString()
						+ btn_mouth2.getSelectedItem().toString()
						+ btn_day2.getSelectedItem().toString();
				time2.replaceAll(" ", "");
				// The bounds are the selected texts joined in year, month, day, hour, minute order
				// and read as one number. They compare correctly with file-name times only when
				// both use the same field order and widths.
				long start_time = Long.parseLong(time1
						+ btn_hour1.getSelectedItem().toString()
						+ btn_minute1.getSelectedItem().toString());
				long end_time = Long.parseLong(time2
						+ btn_hour2.getSelectedItem().toString()
						+ btn_minute2.getSelectedItem().toString());
				Log.d("tagtime","start_minu="+start_minu);
				Log.d("tagtime","end_minu="+end_minu);
				list_select = new ArrayList<String>();
				// A range is used only when the end minute is 1 to 59 above the start minute, for
				// example 10 and 25 give 15. Otherwise, for example 30 and 30 give 0, only names
				// whose time equals start_time are kept. Hours and days do not affect this choice.
				int offset = end_minu-start_minu;
				if(offset>0&&offset<=59){
					if (playList.size() > 0) {
						for (int i = 0; i < playList.size(); i++) {
							String s = playList.get(i).getDisplayName();
							// The time is the text after the first "_", up to two characters
							// before the last ".", with underscores removed. For example
							// "cam_1_2345.avi" gives 123. Names not in this shape have no time
							// and are left out.
							try {
								String time = s.substring(s.indexOf("_")+1,s.lastIndexOf(".")-2).replace("_", "");
								// The range is inclusive at both ends.
								if( Long.parseLong(time)>=start_time&& Long.parseLong(time)<=end_time){
									list_select.add(s);
								}
							} catch (Exception e) {
							}
						}
					}
				}else{
					if (playList.size() > 0) {
						for (int i = 0; i < playList.size(); i++) {
							String s = playList.get(i).getDisplayName();
							try {
								// Same name parsing as in the range branch; names that fail to
								// parse are skipped.
								String time = s.substring(s.indexOf("_")+1,s.lastIndexOf(".")-2).replace("_", "");
								if( Long.parseLong(time)==start_time){
									list_select.add(s);
								}
							} catch (Exception e) {
							}
						}
					}
				}
				

				// With matches, the filtered list replaces the full one; with none, a toast is
				// shown and the current list stays visible.
				if (list_select.size() != 0) {
					TwoListViewLoadedAdapter1 adapter1 = new TwoListViewLoadedAdapter1(RecordVideoActivity.this, list_select);
					listView_select.setAdapter(adapter1);
					listView_loaded.setVisibility(View.GONE);
					listView_select.setVisibility(View.VISIBLE);
				} else {

					showToast(R.string.no_data);
				}

				popupWindow_select.dismiss();
			}
		});

		popupWindow_select.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow_select.dismiss();

			}
		});
		// A touch outside the popup closes it; returning false lets the event continue to other
		// handlers.
		popupWindow_select.setTouchInterceptor(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_select.dismiss();

					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Wraps a list of strings in an adapter with the platform's standard spinner and drop-down row
	 * layouts.
	 */
	private ArrayAdapter<String> showSpnner(List<String> list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Scans a folder and its subfolders, using listFiles only for the filter's side effect of
	 * adding .avi files to playList; the returned array is not used. The extension check ignores
	 * case, so ".AVI" also counts. Only names without a dot reach the directory check, so a folder
	 * whose name has a dot is not entered. Runs on the scan task's background thread.
	 */
	private void getVideoFile(File file) {
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// sdCard找到视频文件的后缀名为.avi
				String str = file.getName();
				int end = str.lastIndexOf(".");
				if (end != -1) {
					if (str.substring(end).equalsIgnoreCase(".avi")) {
						MovieInfo movieInfo = new MovieInfo();
						// name 视频名称
						movieInfo.setDisplayName(file.getName());
						// sdCard的路径
						movieInfo.setPath(file.getAbsolutePath());
						// 添加视频文件最后修改的时间
						movieInfo.setDate(new Date(file.lastModified()));
						playList.add(movieInfo);
						return true;
					}
				} else if (file.isDirectory()) {
					getVideoFile(file);// 如果当前是文件夹，进入递归扫描文件夹中的视频文件
				}
				return false;
			}
		});
	}
}
