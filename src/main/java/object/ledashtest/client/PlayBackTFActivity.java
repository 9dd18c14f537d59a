/*
 * Lists the recordings stored on the current camera's SD card, filters them by a chosen time
 * window, and keeps a floating group header pinned over the expanded group while scrolling.
 * onCreate registers this activity with BridgeService before calling
 * NativeCaller.PPPPGetSDCardRecordFileList, so the per-file callbacks that follow reach
 * callBackRecordFileSearchResult. That callback feeds both the expandable adapter and
 * list_one_group, a flat list of "filename!size" strings. The time popup's OK button parses that
 * flat list into list_select and shows it in a separate ListView instead of the expandable one. A
 * "drop" broadcast, routed through PPPPMsgHandler, closes the screen, and the Back and Menu keys
 * both open an exit dialog.
 */
package object.ledashtest.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.PlayActivity;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.PlaybackTFAdapter;
import object.p2pipcam.adapter.TwoListViewLoadedAdapter;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.MyAplication;
import object.p2pipcam.system.MyTextView;
import object.p2pipcam.system.SystemValue;

/**
 * Serves as its own click, expand, collapse and scroll listener, and as BridgeService's receiver
 * for record-file search results, so all list state lives in the fields below.
 */
public class PlayBackTFActivity extends BaseActivity implements OnClickListener,
        OnGroupClickListener, OnChildClickListener, OnGroupCollapseListener,
        OnGroupExpandListener, OnScrollListener, BridgeService.PlayBackTFInterface {

    private ListView listView_select = null;
    /**
     * Adapter over list_select; it is rebuilt on each successful time filter rather than updated.
     */
    private TwoListViewLoadedAdapter adapterd;
    /**
     * Every reported file as "filename!size" in arrival order; the time filter splits entries at
     * "!" and reads the timestamp from the name part.
     */
    private List<String> list_one_group = new ArrayList<String>();
    /**
     * Result of the last time filter, replaced with a new list on each OK press.
     */
    private List<String> list_select = new ArrayList<String>();
    private Button button_phone = null;
    private Button button_tf = null;
    private Button btnBack = null;
    private TextView tvNoVideo = null;
    /**
     * Delay in milliseconds before runnable runs, so the list is revealed after 10 seconds if the
     * search has not finished.
     */
    private int TIMEOUT = 10000;
    /**
     * Message code that mHandler treats as the end of the file search.
     */
    private final int PARAMS = 1000;
    /**
     * Set once the search completes, so the delayed runnable does nothing.
     */
    private boolean successFlag = false;

    /**
     * Read once when the activity is constructed, so every native call here targets the camera
     * that was current at that moment.
     */
    private String strDID = SystemValue.nowDID;

    private EditText editDateBegin = null;// 开始时间
    private EditText editDateEnd = null;// 结束时间

    private ExpandableListView exListView = null;
    private PlaybackTFAdapter mExAdapter = null;

    /**
     * Group used by the floating header and by getHeight; -1 means no group has been expanded yet,
     * and onScroll stops before repositioning the header in that case.
     */
    private int the_group_expand_position = -1;
    private int count_expand = 0;
    /**
     * Set of expanded group positions, with the key and value both equal to the position, so
     * expanding a group twice still counts once.
     */
    private Map<Integer, Integer> expandGroup = new HashMap<Integer, Integer>();

    private TextView textView_show_time = null;
    private int timeTag = 0;
    private int timeOne = 0;
    private int timeTwo = 0;
    private Spinner btn_year1, btn_mouth1, btn_day1, btn_year2, btn_mouth2,
            btn_day2, btn_hour1, btn_hour2, btn_minute1, btn_minute2;

    private String name = null;
    private MyAplication application = null;
    private Button button_select = null;

    private PopupWindow popupWindow_select = null;

    private String time1 = null;
    private String time2 = null;
    private MyBrodCast brodCast=null;
    private TextView textView_down=null;

    private int index1 = 0;
    private int total1 = 0;
    private int len1 = 0;
    private String status = null;
    /**
     * Handles only code 1004, which MyBrodCast sends when a "drop" broadcast carries an "ifdrop"
     * value other than 2; it shows a toast and closes the screen.
     */
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004:
                    showToast(R.string.camer_out);
                    finish();
                    break;
            }
        }
    };
    /**
     * Runs on the main thread, so notifyDataSetChanged here is safe even though the trigger comes
     * from the file-search callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Setting successFlag here stops the timeout runnable from changing visibility later.
            if (msg.what == PARAMS) {
                successFlag = true;
                mExAdapter.notifyDataSetChanged();
                Log.d("tag", mExAdapter.getGroupCount() + "");
            }
        }
    };

    /**
     * Posted by onCreate with a TIMEOUT delay; if the search has not sent PARAMS by then, it shows
     * the expandable list and hides the no-video text, and it ignores any exception.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!successFlag) {
                try {
                    if (mExAdapter.getGroupCount() > 0) {
                        exListView.setVisibility(View.VISIBLE);
                        tvNoVideo.setVisibility(View.GONE);
                    } else {
                        exListView.setVisibility(View.VISIBLE);
                        tvNoVideo.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    /**
     * Copy of a group row laid over the top of the list; onScroll fills it with the top group's
     * title and sum and slides it using topMargin.
     */
    private RelativeLayout floatHeaderView = null;
    private TextView headerTitle = null;
    private TextView headerSum = null;

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playbacktf);

        application = (MyAplication) getApplicationContext();
        name = getIntent().getStringExtra("camera_name");

        // Views must be bound before the header, adapter and listeners below use them.
        findView();
        View headerView = new View(this);
        // An empty header view adds one flat position ahead of the first group, so flat positions
        // are converted with getExpandableListPosition rather than used as group indexes.
        exListView.addHeaderView(headerView);// 添加头部

        mExAdapter = new PlaybackTFAdapter(PlayBackTFActivity.this);
        exListView.setAdapter(mExAdapter);
        exListView.setGroupIndicator(null);
        setListener();
        // Registration has to come before the search request, or results that arrive early would
        // have no receiver.
        BridgeService.setPlayBackTFInterface(this);
        NativeCaller.PPPPGetSDCardRecordFileList(strDID);
        // Starts the fallback timer at the same moment as the search, so it measures how long the
        // camera takes to answer.
        mHandler.postDelayed(runnable, TIMEOUT);

        // A load status of 1 in the application object shows textView_down; onContextItemSelected
        // resets the status to 0 and hides it again.
        if (application.getLoadStatu() == 1) {
            textView_down.setVisibility(View.VISIBLE);
        }
        initSelectPopupWindow();
        brodCast = new MyBrodCast();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("drop");
        // Paired with unregisterReceiver in onDestroy; brodCast is never null after this point.
        registerReceiver(brodCast, myIntentFilter);

        // A long press on button_tf opens the single-item menu built in onCreateContextMenu.
        registerForContextMenu(button_tf);
        status = Environment.getExternalStorageState();
        listView_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    @Override
    public void callBackRecordFileSearchResult(String did, final String filename, final int size,
                                               final int count, int index) {
        // The camera answers once per file from its own thread; the last answer sends PARAMS.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each file is added to the adapter for display and also appended to
                // list_one_group as "name!size", so the time filter can work without querying the
                // adapter.
                mExAdapter.addFile(filename, size);
                mExAdapter.notifyDataSetChanged();
                list_one_group.add(filename + "!" + size);
                // Completion is detected by matching the running list size against the count the
                // camera reports; with count 5, the fifth callback sends PARAMS.
                if (list_one_group.size() == count) {
                    mHandler.sendEmptyMessage(PARAMS);
                }
            }
        });
    }

    // 字节大小转化成MB和KB
    private String formatSize(long size) {
        // Uses the platform formatter, which picks the unit from the size, for example 1536000
        // bytes shows as about 1.5 MB.
        return Formatter.formatFileSize(PlayBackTFActivity.this, size);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(returnString(R.string.warm_pormt));
        // Menu.FIRST is the only item, so onContextItemSelected does not check which item was
        // chosen.
        menu.add(Menu.NONE, Menu.FIRST, 0, returnString(R.string.file_empty));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any selected item clears the load status and hides the indicator; returning false lets
        // normal menu processing continue.
        application.setLoadStatu(0);
        textView_down.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and Back both open the exit dialog and consume the key, so neither reaches the
        // default handler that would close the activity.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.showSureDialog(this);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showSureDialog(this);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void setListener() {
        button_select.setOnClickListener(this);
        button_phone.setOnClickListener(this);
        button_tf.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        editDateBegin.setOnClickListener(this);
        editDateEnd.setOnClickListener(this);
        exListView.setOnGroupCollapseListener(this);
        exListView.setOnGroupExpandListener(this);
        exListView.setOnGroupClickListener(this);
        exListView.setOnChildClickListener(this);
        exListView.setOnScrollListener(this);
        // Tapping the floating header collapses the group it stands for and scrolls to that group;
        // onGroupCollapse then removes it from expandGroup.
        floatHeaderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                floatHeaderView.setVisibility(View.GONE);
                exListView.collapseGroup(the_group_expand_position);
                exListView.setSelectedGroup(the_group_expand_position);
            }
        });
    }

    /**
     * 寻找控件ID
     */
    private void findView() {
        textView_down = (TextView) findViewById(R.id.text_down);
        button_phone = (Button) findViewById(R.id.button_phone);
        button_tf = (Button) findViewById(R.id.button_tf);
        textView_show_time = (TextView) findViewById(R.id.show_time);
        exListView = (ExpandableListView) findViewById(R.id.listview);
        listView_select = (ListView) findViewById(R.id.listview_select);
        btnBack = (Button) findViewById(R.id.back);
        tvNoVideo = (TextView) findViewById(R.id.no_video);

        editDateBegin = (EditText) findViewById(R.id.edit_date_begin);
        editDateEnd = (EditText) findViewById(R.id.edit_date_end);

        button_select = (Button) findViewById(R.id.select_shuju);
        floatHeaderView = (RelativeLayout) findViewById(R.id.floatHeaderView);
        headerTitle = (TextView) findViewById(R.id.header_tv_date);
        headerSum = (TextView) findViewById(R.id.header_tv_sum);
    }

    @Override
    protected void onResume() {
        // Restores the state that the back branch of onClick changes, in case the activity is
        // shown again.
        btnBack.setVisibility(View.VISIBLE);
        textView_show_time.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                // Sends a camera control command before switching back to live play; the arguments
                // are passed to the native layer unchanged.
                NativeCaller.PPPPCameraControl(strDID, 200, 1);
                textView_show_time.setText(getResources().getString(R.string.play_cuting));
                intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                // finish runs before the text and visibility changes below, so those changes
                // affect only the screen that is closing.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                textView_show_time.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                break;
            case R.id.button_phone:
                intent = new Intent(this, RecordVideoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.button_tf:
                intent = new Intent(this, LocalPictureListActivity.class);
                // Passes the camera name from the launching intent and the device id on to the
                // picture list screen.
                intent.putExtra("camera_name", name);
                intent.putExtra("cameraid", strDID);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.select_shuju:
                // The popup is built once in initSelectPopupWindow and reused, so the spinner
                // choices stay as they were from one opening to the next.
                popupWindow_select.showAtLocation(btnBack, Gravity.CENTER, 0, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (brodCast != null) {
            // Balances the registerReceiver call in onCreate.
            unregisterReceiver(brodCast);
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Removing a position that is not in the map changes nothing, so count_expand always
        // equals the number of tracked expanded groups.
        expandGroup.remove(groupPosition);
        // Scrolls the collapsed group into view, so the list does not jump past it once its
        // children are gone.
        exListView.setSelectedGroup(groupPosition);
        count_expand = expandGroup.size();
        Log.d("tag", "count_expand:" + count_expand);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The most recently expanded group becomes the one the floating header and getHeight refer
        // to.
        the_group_expand_position = groupPosition;
        Log.d("tag", "the_group_expand_position:" + the_group_expand_position);
        expandGroup.put(groupPosition, groupPosition);
        Log.d("tag", "expandGroup.size:" + expandGroup.size());
        count_expand = expandGroup.size();
        Log.d("tag", "count_expand:" + count_expand);
    }

    /**
     * 获取可见的GroupItem条目距ListView顶端的距离
     */
    private int getHeight() {
        // Samples the list at the header's own height to find the row just below the floating
        // header.
        int groupPosition = 0;
        int height = indicatorGroupHeight;
        int flatPos = exListView.pointToPosition(0, height);
        if (flatPos != AdapterView.INVALID_POSITION) {
            long packedPos = exListView.getExpandableListPosition(flatPos);
            groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
            // When the row there belongs to a different group than the tracked one, that group's
            // top is returned. For example, a header 60 tall and a next group whose top is at 40
            // give a topMargin of -20 in onScroll, so the floating header is pushed up by the
            // incoming group. Otherwise the full height is returned and the margin stays 0.
            if (groupPosition != the_group_expand_position) {
                View groupView = exListView.getChildAt(flatPos - exListView.getFirstVisiblePosition());
                height = groupView.getTop();
            }
        }
        return height;
    }

    /**
     * Height of a group row, measured in onScroll the first time a group row is at the top; 0
     * until then.
     */
    private int indicatorGroupHeight;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Log.d("tag", "onScroll: 1");
        // At the very top of the list, the real group row is visible, so the floating copy is
        // hidden.
        if (firstVisibleItem == 0) {
            floatHeaderView.setVisibility(View.GONE);
        }
        Log.d("tag", "onScroll: 2");
        // Finds the flat position of whichever row touches the top edge; it is INVALID_POSITION
        // when nothing is there, for example when the list is empty.
        int adapterItemPos = view.pointToPosition(0, 0);
        if (adapterItemPos != AdapterView.INVALID_POSITION) {
            Log.d("tag", "onScroll: 3");
            //Get the item on screen.
            long packedPos = exListView.getExpandableListPosition(adapterItemPos);

            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
            int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
            // A child position of INVALID_POSITION means the top row is a group row, which is the
            // only kind whose height matches the floating header.
            if (childPosition == AdapterView.INVALID_POSITION) {
                Log.d("tag", "onScroll: 4");
                View groupView = exListView.getChildAt(adapterItemPos - exListView.getFirstVisiblePosition());
                indicatorGroupHeight = groupView.getHeight();
            }
            
            Log.d("tag", "onScroll: 5");
            // Until a group row has been measured, the header cannot be sized or positioned, so
            // the method stops here.
            if (indicatorGroupHeight == 0) {
                Log.d("tag", "onScroll: 6");
                return;
            }
            Log.d("tag", "onScroll: 7");
            if (count_expand > 0) {//Expanded
                Log.d("tag", "onScroll: 8");
                // Tracks the group at the top instead of the one last expanded, so the header
                // always describes the group currently being scrolled through.
                the_group_expand_position = groupPosition;
                // The adapter returns the group title at index 0 and the group's count or sum text
                // at index 1.
                String[] strings = mExAdapter.getGroupTitleAndSum(groupPosition);
                headerTitle.setText(strings[0]);
                headerSum.setText(strings[1]);

                // Because the tracked group was just set to groupPosition, visibility here depends
                // only on whether the top group is expanded.
                if (the_group_expand_position == groupPosition && exListView.isGroupExpanded(groupPosition)) {
                    Log.d("tag", "onScroll: 10");
                    floatHeaderView.setVisibility(View.VISIBLE);
                } else {

                    floatHeaderView.setVisibility(View.GONE);
                    Log.d("tag", "onScroll: 9");
                }
            }
            Log.d("tag", "onScroll: 11");
            if (count_expand == 0) {
                Log.d("tag", "onScroll: 12");
                floatHeaderView.setVisibility(View.GONE);
            }
        }
        Log.d("tag", "onScroll: 13");
        // No group has been expanded or scrolled to yet, so there is no header to position.
        if (the_group_expand_position == -1) {
            Log.d("tag", "onScroll: 14");
            return;
        }

        Log.d("tag", "onScroll: 15");
        int top = getHeight();
        MarginLayoutParams lp = (MarginLayoutParams) floatHeaderView.getLayoutParams();
        // A negative top margin slides the floating header upward by the part that the next group
        // covers; see getHeight.
        lp.topMargin = -(indicatorGroupHeight - top);
        floatHeaderView.setLayoutParams(lp);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning false keeps the default expand and collapse behaviour, which drives
        // onGroupExpand and onGroupCollapse.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    // 弹出选择时间
    public void initSelectPopupWindow() {
        View view = LayoutInflater.from(PlayBackTFActivity.this).inflate(
                R.layout.popup_select, null);
        Button button_ok = (Button) view.findViewById(R.id.button_ok);// 选择时间
        Button button_all = (Button) view.findViewById(R.id.button_all);// 全部
        MyTextView textView = (MyTextView) view.findViewById(R.id.time_select_show);
        textView.setText(getResources().getString(R.string.time_select_show_locod_one));
        btn_year1 = (Spinner) view.findViewById(R.id.button_year1);
        btn_mouth1 = (Spinner) view.findViewById(R.id.button_mounth1);
        btn_day1 = (Spinner) view.findViewById(R.id.button_day1);
        btn_hour1 = (Spinner) view.findViewById(R.id.button_hour1);
        btn_minute1 = (Spinner) view.findViewById(R.id.button_minute1);

        btn_year2 = (Spinner) view.findViewById(R.id.button_year2);
        btn_mouth2 = (Spinner) view.findViewById(R.id.button_mouths2);
        btn_day2 = (Spinner) view.findViewById(R.id.button_day2);
        btn_hour2 = (Spinner) view.findViewById(R.id.button_hour2);
        btn_minute2 = (Spinner) view.findViewById(R.id.button_minute2);
        // Each spinner gets its own adapter over the application's shared lists, so changing one
        // spinner's adapter does not affect the others.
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
        // 设置当前时间//

        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int mouth = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            Log.d("tag", "year==" + year + "  mouth" + mouth + "  day" + day
                    + "  hour" + hour);
            // The year index is the year minus 2012, so 2015 selects position 3. Month and day are
            // made 0-based, and the hour is used directly as the index. Any exception from this
            // block is discarded, which leaves the default selections.
            btn_year1.setSelection(year - 2012);
            btn_mouth1.setSelection(mouth - 1);
            btn_day1.setSelection(day - 1);
            btn_hour1.setSelection(hour);
        } catch (Exception ex) {
        }

        // The popup is five sixths of the display width, for example 900 pixels on a 1080 pixel
        // wide screen.
        popupWindow_select = new PopupWindow(view, getWindowManager().getDefaultDisplay().getWidth() * 5 / 6,
                LayoutParams.WRAP_CONTENT);
        popupWindow_select.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_select.setFocusable(true);
        popupWindow_select.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside-touchable, a tap outside the
        // popup dismisses it.
        popupWindow_select.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The start and end year, month, day and hour spinners mirror each other in both
        // directions, so these fields always share one date and hour. Only the two minute spinners
        // can differ.
        btn_year1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_year2.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_mouth1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_mouth2.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_day1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_day2.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_hour1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_hour2.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_year2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_year1.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_mouth2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_mouth1.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_day2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_day1.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_hour2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                btn_hour1.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        button_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full expandable list again without changing list_one_group.
                exListView.setVisibility(View.VISIBLE);
                listView_select.setVisibility(View.GONE);
                popupWindow_select.dismiss();
            }
        });
        button_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long startTime1 = 0;// 开始
                long endTime1 = 0; // 截止
                String separate = null;

                int start_minu = 0;
                int end_minu = 0;
                long time_minu = 0;
                // The minute values are parsed on their own because the filter mode below depends
                // only on the end minute minus the start minute.
                start_minu = Integer.parseInt(btn_minute1.getSelectedItem()
                        .toString().trim());
                end_minu = Integer.parseInt(btn_minute2.getSelectedItem()
                        .toString().trim());
                time1 = (btn_year1.getSelectedItem().toString()
                        + btn_mouth1.getSelectedItem().toString() + btn_day1
                        .getSelectedItem().toString());
                time1.replaceAll(" ", "");
                time2 = (btn_year2.getSelectedItem().toString()
                        + btn_mouth2.getSelectedItem().toString() + btn_day2
                        .getSelectedItem().toString());
                time2.replaceAll(" ", "");
                // The start key is the concatenated spinner texts in year, month, day, hour and
                // minute order. For example, 2015, 03, 12, 10 and 05 give 201503121005, so the
                // spinner items must be digits and padded for the numbers to compare in date
                // order.
                startTime1 = Long.parseLong(time1
                        + btn_hour1.getSelectedItem().toString()
                        + btn_minute1.getSelectedItem().toString());

                endTime1 = Long.parseLong(time2
                        + btn_hour2.getSelectedItem().toString()
                        + btn_minute2.getSelectedItem().toString());

                Log.d("tagtime", "start_minu=" + start_minu);
                Log.d("tagtime", "end_minu=" + end_minu);

                list_select = new ArrayList<String>();
                time_minu = end_minu - start_minu;
                // A window longer than 10 minutes is refused with a message. A window of 1 to 10
                // minutes selects files whose time falls within it, inclusive. A zero or negative
                // difference selects only files whose time exactly equals the start.
                if (time_minu > 10) {
                    Toast.makeText(PlayBackTFActivity.this, returnString(R.string.serch_time_one), Toast.LENGTH_LONG).show();
                } else if (time_minu > 0 && time_minu <= 10) {
                    if (list_one_group.size() > 0) {
                        for (int i = 0; i < list_one_group.size(); i++) {
                            // Drops the "!size" suffix, then takes the text from after the first
                            // "_" up to two characters before the last "." and removes the
                            // remaining underscores. For example, "x_20150312_100530.avi" gives
                            // 201503121005, which is directly comparable with startTime1.
                            separate = list_one_group.get(i).substring(0,
                                    list_one_group.get(i).indexOf("!"));
                            String time = separate.substring(separate.indexOf("_") + 1,
                                    separate.lastIndexOf(".") - 2);
                            time = time.replace("_", "");
                            if (Long.parseLong(time) >= startTime1
                                    && Long.parseLong(time) <= endTime1) {
                                list_select.add(list_one_group.get(i));
                            }
                        }
                    }
                } else {
                    if (list_one_group.size() > 0) {
                        for (int i = 0; i < list_one_group.size(); i++) {
                            // Here the whole "name!size" entry is parsed; the size has no "." in
                            // it, so lastIndexOf still finds the extension dot in the name.
                            separate = list_one_group.get(i);
                            String time = separate.substring(separate.indexOf("_") + 1,
                                    separate.lastIndexOf(".") - 2);
                            time = time.replace("_", "");
                            if (Long.parseLong(time) == startTime1) {
                                list_select.add(list_one_group.get(i));
                            }
                        }
                    }
                }
                // An empty result leaves the expandable list on screen and shows a no-data message
                // instead.
                if (list_select.size() != 0) {
                    adapterd = new TwoListViewLoadedAdapter(PlayBackTFActivity.this, list_select);
                    listView_select.setAdapter(adapterd);
                    exListView.setVisibility(View.GONE);
                    listView_select.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.no_data);
                }
                popupWindow_select.dismiss();
            }
        });
        popupWindow_select.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_select.dismiss();
            }
        });
        popupWindow_select.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches outside the popup dismiss it; returning false in every case lets the
                // popup handle the event normally as well.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_select.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Uses the platform spinner layouts for both the closed view and the drop-down rows.
     */
    private ArrayAdapter<String> showSpnner(List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                PlayBackTFActivity.this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    class MyBrodCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to 2 and is ignored, so only an explicit value other than
            // 2 closes this screen.
            int drop = intent.getIntExtra("ifdrop", 2);
            if (drop != 2) {
                PPPPMsgHandler.sendEmptyMessage(1004);
            }

        }

    }

    public void showSureDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.app);
        builder.setTitle(getResources().getString(R.string.exit)
                + getResources().getString(R.string.app_name));
        builder.setMessage(R.string.exit_alert);
        builder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends a "finish" broadcast before finishing, for any receiver elsewhere
                        // that acts on that action.
                        Intent drop_log = new Intent("finish");
                        PlayBackTFActivity.this.sendBroadcast(drop_log);
                        finish();
                    }
                });
        // A null listener only closes the dialog and leaves the activity open.
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

}
