/*
 * Lists the recorded videos held in the application-wide play list, opens one in an external video
 * player, deletes one or all of them, and filters them by a start and end time picked in a popup
 * of spinners. onCreate sorts the shared lists, builds the views and the popup, and then wires the
 * listeners. The loaded list shows every entry, and a second list shows only the filter matches;
 * the screen switches between them by toggling visibility. Deletes remove files on an AsyncTask
 * and update both the shared play list and its parallel names list by the same index, so the two
 * lists must stay aligned. The "tag" extra decides whether leaving the screen returns to the
 * caller or opens PlayBackTFActivity.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.ListViewLoadedAdapter;
import object.p2pipcam.adapter.ListViewLoadingAdapter;
import object.p2pipcam.adapter.TwoListViewLoadedAdapter1;
import object.p2pipcam.system.MyAplication;
import object.p2pipcam.system.MyTextView;
import object.p2pipcam.utils.ComparatorListAllVideo;
import object.p2pipcam.utils.ComparatorListAllVideoName;

/**
 * SD卡中当前所有存储的视频（搜索）
 */
@SuppressWarnings("deprecation")
public class LoadTfVideoActivity extends BaseActivity {
	/**
	 * Start pickers end in 1 and end pickers in 2. Year, month, day and hour pairs copy each
	 * other's selection through listeners, but the minute pair is set independently.
	 */
	private Spinner btn_year1, btn_mouth1, btn_day1, btn_hour1, btn_minute1,
			btn_year2, btn_mouth2, btn_day2, btn_hour2, btn_minute2;
	/**
	 * Display names matched by the last filter, rebuilt on each OK press; the select list's click
	 * handler indexes into it, so its order must match that list's rows.
	 */
	private List<String> list_select = null;
	private ListView listView_select = null;
	private ListViewLoadingAdapter adapter = null;
	private Button button = null;
	private MyAplication application = null;
	private ListView listView_loaded = null;
	private ListViewLoadedAdapter adapter2 = null;
	/**
	 * Context menu target taken when an item is chosen; the background delete reads its position
	 * afterwards, so it holds the row that was long-pressed.
	 */
	private AdapterView.AdapterContextMenuInfo info = null;
	private Button button_select = null;
	private PopupWindow popupWindow_select = null;
	private String time1 = null;
	private String time2 = null;
	/**
	 * Value of the "tag" extra, 0 when absent; 1 means leaving just finishes, and any other value
	 * opens PlayBackTFActivity first.
	 */
	private int TAG = 0;
	/**
	 * Non-cancelable progress dialog shown only while delete-all runs, so the user cannot touch
	 * the list while files are being removed.
	 */
	private ProgressDialog dialog2 = null;

	/**
	 * Refreshes the loaded list on return, for example from the external player, because the
	 * shared play list may have changed meanwhile.
	 */
	@Override
	protected void onRestart() {
		adapter2.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_tf_activity);
		application = (MyAplication) getApplicationContext();

		dialog2 = new ProgressDialog(this);
		dialog2.setMessage(returnString(R.string.dele_later));
		dialog2.setCancelable(false);
		// findView must run before the empty check below, because it assigns listView_loaded and
		// also sorts the play list.
		findView();
		// With nothing loaded, the full list is hidden and a toast is shown, but the filter popup
		// stays reachable.
		if (application.getPlayList().size() == 0) {
			listView_loaded.setVisibility(View.GONE);
			showToast(R.string.no_load_show);
		}
		TAG = getIntent().getIntExtra("tag", 0);
		initSelectPopupWindow();
		// A long press on a loaded row leads to onCreateContextMenu.
		registerForContextMenu(listView_loaded);
		button_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_select.showAtLocation(button_select, Gravity.CENTER,
						0, 0);
			}
		});
		// Behaves the same as the hardware back key in onKeyDown.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TAG == 1) {
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else {
					Intent intent = new Intent(LoadTfVideoActivity.this,
							PlayBackTFActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				}
			}
		});
		listView_select.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Entries are opened by name from the fixed video_load folder with ACTION_VIEW as
				// video/avi, handed over through the app's FileProvider. This needs an installed
				// app that accepts that type.
				String bpath = "wificam/video_load/"
						+ list_select.get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(LoadTfVideoActivity.this, getPackageName()
						+ ".my.package.name.provider", new File(Environment.getExternalStorageDirectory(), bpath)), "video/avi");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});
		// The position indexes the shared play list directly, so adapter2 must show entries in the
		// same sorted order findView left them in.
		listView_loaded.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The path is built from the display name inside the fixed folder, not from the
				// stored full path used by delete.
				String bpath = "wificam/video_load/"
						+ application.getPlayList().get(position).getDisplayName();
				Log.d("tag", "bpath" + bpath);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(LoadTfVideoActivity.this, getPackageName()
						+ ".my.package.name.provider", new File(Environment.getExternalStorageDirectory(), bpath)), "video/avi");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});
	}

	/**
	 * Back is consumed by returning true after the custom navigation; every other key goes to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TAG == 1) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			} else {
				startActivity(new Intent(LoadTfVideoActivity.this,
						PlayBackTFActivity.class));
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	private void findView() {

		// The lists are sorted before the adapters are built so row positions equal list indices.
		// Deletes later remove the same index from both lists, so the two comparators must produce
		// matching orders.
		Collections.sort(application.getPlayList(),
				new ComparatorListAllVideo());
		Collections.sort(application.getListPlayNames(),
				new ComparatorListAllVideoName());
		button = (Button) findViewById(R.id.back);

		listView_loaded = (ListView) findViewById(R.id.loaded_act_listview);

		listView_select = (ListView) findViewById(R.id.loaded_act_listview_select);
		button_select = (Button) findViewById(R.id.select_shuju);
		adapter = new ListViewLoadingAdapter(LoadTfVideoActivity.this);
		adapter2 = new ListViewLoadedAdapter(LoadTfVideoActivity.this);

		listView_loaded.setAdapter(adapter2);
	}

	/**
	 * A menu is built only for the loaded list; item ids 2, 3 and 7 correspond to the cases in
	 * onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.loaded_act_listview) {
			menu.setHeaderTitle(returnString(R.string.warm_pormt));
			menu.add(0, 2, 0, returnString(R.string.del_locd_file));
			menu.add(0, 3, 0, returnString(R.string.del_all_file));
			menu.add(0, 7, 0, returnString(R.string.cancl));
		}
	}

	/**
	 * Returning false lets normal menu processing continue after each case.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {

		case 1:
			application.delLoads(info.position);
			adapter.notifyDataSetChanged();

			break;

		case 2:
			// Deletes the single file off the UI thread, then removes the same index from both
			// shared lists. The UI refresh waits for onPostExecute.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					File file = new File(application.getPlayList()
							.get(info.position).getPath());
					System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u042a\u0408\u043f\u0457\u0405" + file.exists());
					// The delete result is only printed; the entry leaves both lists even when
					// delete returns false.
					boolean b = file.delete();
					System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u0419\u00b5\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405" + b);
					application.getPlayList().remove(info.position);
					application.getListPlayNames().remove(info.position);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					// Hides the list once the last entry is gone, matching the empty handling in
					// onCreate.
					if (application.getPlayList().size() == 0) {
						listView_loaded.setVisibility(View.GONE);
					} else {
						listView_loaded.setVisibility(View.VISIBLE);
					}
					adapter2.notifyDataSetChanged();
					showToast(R.string.del_cucess);
				}
			}.execute();

			break;
		case 3:
			showSureDialogDele();
			break;
		// Cancel only closes the menu.
		case 7:
			break;
		}
		return false;
	}

	/**
	 * Asks for confirmation before deleting every file. The negative button has no listener, so it
	 * only dismisses the dialog.
	 */
	public void showSureDialogDele() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoadTfVideoActivity.this);
		builder.setIcon(R.drawable.app);
		builder.setTitle(returnString(R.string.warning));
		builder.setMessage(returnString(R.string.suer_dele_all));
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The size is captured on the UI thread before the task starts, so the
						// loop covers exactly the entries present at confirmation.
						final int size = application.getPlayList().size();

						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								dialog2.show();
							}

							@Override
							protected Void doInBackground(Void... params) {

								for (int i = 0; i < size; i++) {
									Log.d("tag", "size==" + size);
									File file = new File(application
											.getPlayList().get(i).getPath());
									System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u042a\u0408\u043f\u0457\u0405" + file.exists());
									boolean b = file.delete();
									System.out.println("\u043f\u0457\u0405\u0417\u00b7\u043f\u0457\u0405\u0419\u00b5\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405" + b);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Both lists are cleared only after every delete attempt, on the
								// UI thread, whatever the individual delete results were.
								application.getPlayList().clear();
								application.getListPlayNames().clear();
								listView_loaded.setVisibility(View.GONE);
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
	 * Builds the filter popup once. Later taps on button_select reuse this same window and keep
	 * the spinner selections between shows.
	 */
	public void initSelectPopupWindow() {

		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_select, null);
		MyTextView time_select_show = (MyTextView) popupWindow
				.findViewById(R.id.time_select_show);
		time_select_show.setText(getResources().getString(
				R.string.time_select_show_locod));
		Button button_ok = (Button) popupWindow.findViewById(R.id.button_ok);
		Button button_all = (Button) popupWindow.findViewById(R.id.button_all);
		btn_year1 = (Spinner) popupWindow.findViewById(R.id.button_year1);
		btn_mouth1 = (Spinner) popupWindow.findViewById(R.id.button_mounth1);
		btn_day1 = (Spinner) popupWindow.findViewById(R.id.button_day1);
		btn_hour1 = (Spinner) popupWindow.findViewById(R.id.button_hour1);
		btn_minute1 = (Spinner) popupWindow.findViewById(R.id.button_minute1);
		btn_year2 = (Spinner) popupWindow.findViewById(R.id.button_year2);
		btn_mouth2 = (Spinner) popupWindow.findViewById(R.id.button_mouths2);
		btn_day2 = (Spinner) popupWindow.findViewById(R.id.button_day2);
		btn_hour2 = (Spinner) popupWindow.findViewById(R.id.button_hour2);
		btn_minute2 = (Spinner) popupWindow.findViewById(R.id.button_minute2);
		// Each spinner gets its own adapter over the application's shared value lists, so a
		// spinner position is an index into that list.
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

		try {
			// Preselects the start pickers with the current time; the end pickers follow through
			// the mirror listeners. Calendar.MONTH is zero-based, so the +1 and -1 cancel out, and
			// day 5 maps to index 4. This assumes the month and day lists start at 1 and the hour
			// list starts at 0. Any exception leaves the default selections.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int mouth = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			mouth = mouth + 1;
			Log.d("tag", "year==" + year + "  mouth" + mouth + "  day" + day
					+ "  hour" + hour);
			// the year list starts at 2012
			btn_year1.setSelection(year - 2012);
			btn_mouth1.setSelection(mouth - 1);
			btn_day1.setSelection(day - 1);
			btn_hour1.setSelection(hour);
		} catch (Exception e) {
		}

		// The popup is five sixths of the screen width, e.g. 1080 pixels gives 900.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		popupWindow_select = new PopupWindow(popupWindow, w * 5 / 6,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow_select.setAnimationStyle(R.style.AnimationPreview);
		// Focusable, outside-touchable and a non-null background together let a tap outside the
		// popup close it; the drawable is transparent so only the layout shows.
		popupWindow_select.setFocusable(true);
		popupWindow_select.setOutsideTouchable(true);
		popupWindow_select
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Picking a start value copies it to the matching end spinner, and the end listeners copy
		// back. Setting a spinner to the position it already has fires no new selection, which
		// stops the pair from bouncing.
		btn_year1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_year2.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		btn_mouth1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_mouth2.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		btn_day1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_day2.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		btn_hour1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_hour2.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		btn_year2
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_year1.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		btn_mouth2
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_mouth1.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		btn_day2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_day1.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		btn_hour2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						btn_hour1.setSelection(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Shows the full list again and hides the filter results, unless nothing is loaded; the
		// popup closes in either case.
		button_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (application.getPlayList().size() != 0) {
					listView_loaded.setVisibility(View.VISIBLE);
					listView_select.setVisibility(View.GONE);
				}
				popupWindow_select.dismiss();

			}
		});
		button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The minutes are parsed on their own only to choose between range and exact
				// matching below.
				int start_minu = Integer.parseInt(btn_minute1.getSelectedItem()
						.toString().trim());
				int end_minu = Integer.parseInt(btn_minute2.getSelectedItem()
						.toString().trim());
				time1 = btn_year1.getSelectedItem().toString()
						+ btn_mouth1.getSelectedItem().toString()
						+ btn_day1.getSelectedItem().toString();
				time1.replaceAll(" ", "");
				time2 = btn_year2.getSelectedItem().toString()
						+ btn_mouth2.getSelectedItem().toString()
						+ btn_day2.getSelectedItem().toString();
				time2.replaceAll(" ", "");

				// Each bound is the digit strings of year, month, day, hour and minute joined and
				// parsed as one number. With a four-digit year and two-digit items this gives a
				// 12-digit value, and only zero-padded items make numeric order match time order.
				long t1 = Long.parseLong(time1
						+ btn_hour1.getSelectedItem().toString()
						+ btn_minute1.getSelectedItem().toString());
				long t2 = Long.parseLong(time2
						+ btn_hour2.getSelectedItem().toString()
						+ btn_minute2.getSelectedItem().toString());
				Log.d("tagtime", "start_minu=" + start_minu);
				Log.d("tagtime", "end_minu=" + end_minu);
				list_select = new ArrayList<String>();

				// the timestamp lies between the first '_' and two characters
				// before the extension
				if ((end_minu - start_minu > 0) && (end_minu - start_minu <= 59)) {
					if (application.getPlayList().size() > 0) {
						for (int i = 0; i < application.getPlayList().size(); i++) {
							String name = application.getPlayList().get(i)
									.getDisplayName();
							// Underscores inside the slice are dropped so its digits form one
							// number comparable with t1 and t2; a non-numeric slice makes
							// parseLong throw.
							String s = name.substring(
									name.indexOf("_") + 1,
									name.lastIndexOf(".") - 2).replace("_", "");
							if (Long.parseLong(s) >= t1
									&& Long.parseLong(s) <= t2) {
								list_select.add(name);
							}
						}
					}

				} else {
					if (application.getPlayList().size() > 0) {
						for (int i = 0; i < application.getPlayList().size(); i++) {
							String name = application.getPlayList().get(i)
									.getDisplayName();
							String s = name.substring(
									name.indexOf("_") + 1,
									name.lastIndexOf(".") - 2).replace("_", "");
							if (Long.parseLong(s) == t1) {
								list_select.add(name);
							}
						}
					}

				}

				// On a hit, the results get a fresh adapter and replace the full list on screen.
				// On no hit, the current view stays and a toast explains.
				if (list_select.size() != 0) {
					TwoListViewLoadedAdapter1 adapter = new TwoListViewLoadedAdapter1(
							LoadTfVideoActivity.this, list_select);
					listView_select.setAdapter(adapter);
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
		// A touch outside the popup closes it; returning false lets the popup handle every other
		// touch normally.
		popupWindow_select.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_select.dismiss();
				}

				return false;
			}
		});

	}

	/**
	 * Wraps a value list for a spinner using the platform's standard item and dropdown rows.
	 */
	private ArrayAdapter<String> showSpnner(List<String> list) {
		ArrayAdapter adapter = new ArrayAdapter<String>(
				LoadTfVideoActivity.this, android.R.layout.simple_spinner_item,
				list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Builds a MovieInfo from file metadata. For a missing file, lastModified and length return 0,
	 * giving an epoch date and size 0.
	 */
	private MovieInfo getLoaded(String name) {
		File file = new File(name);

		MovieInfo movieInfo = new MovieInfo();
		movieInfo.setDate(new Date(file.lastModified()));
		movieInfo.setDisplayName(file.getName());
		movieInfo.setPath(file.getAbsolutePath());
		movieInfo.setSize(file.length());
		return movieInfo;
	}

}
