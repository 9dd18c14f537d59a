/*
 * Hosts a bottom tab bar on an ActivityGroup. Touching one of six bar layouts restyles the bar;
 * five of them also start a matching child activity and put its window view into the container.
 * tabPosition records the highlighted tab (1 camera list, 2 alarm, 3 pictures, 4 videos, 5 about)
 * so the next touch can restyle the old one. The back key needs two presses within about three
 * seconds to send the task to the background, and the menu key asks before finishing. A broadcast
 * with action "back" also backgrounds the task. Destroying the activity unregisters that receiver,
 * calls NativeCaller.Free and stops BridgeService.
 */
package object.ledashtest.client;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import java.util.Date;

import object.p2pipcam.nativecaller.NativeCaller;

public class MainActivity extends ActivityGroup implements OnTouchListener{
	private LinearLayout container;
	/**
	 * Starts at 1 to match the camera list shown and highlighted in onCreate; the more layout
	 * never changes it.
	 */
	private int tabPosition = 1;
	private LinearLayout layoutVidicon, layoutAlarm, layoutPic, layoutVid,
			layoutAbout, layoutMore;
	private ImageView imageView_vidicon, imageView_alarm, imageView_pic,
			imageView_vido, imageView_about;
	private TextView textView_vidicon, textView_alarm, textView_pic,
			textView_vido, textView_about;
	
	/**
	 * 0 means no back press is pending; 1 means one was seen at timeOne.
	 */
	private int timeTag = 0;
	/**
	 * Whole seconds since the epoch, from Date.getTime divided by 1000.
	 */
	private int timeOne = 0;
	private int timeTwo = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which must come after any window
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		findView();
		setListener();
		ShowScreen(IpcamClientActivity.class);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that is not registered throws.
		receiver = new MyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("back");
        registerReceiver(receiver, filter);
	}
	
	private void setListener(){
		layoutVidicon.setOnTouchListener(this);
		layoutAlarm.setOnTouchListener(this);
		layoutPic.setOnTouchListener(this);
		layoutVid.setOnTouchListener(this);
		layoutMore.setOnTouchListener(this);
		layoutAbout.setOnTouchListener(this);
	}

	private void findView() {
		layoutVidicon = (LinearLayout) findViewById(R.id.main_layout_vidicon);
		layoutAlarm = (LinearLayout) findViewById(R.id.main_layout_alarm);
		layoutPic = (LinearLayout) findViewById(R.id.main_layout_pic);
		layoutVid = (LinearLayout) findViewById(R.id.main_layout_vid);
		layoutMore = (LinearLayout) findViewById(R.id.main_layout_more);
		layoutAbout = (LinearLayout) findViewById(R.id.main_layout_about);
		container = (LinearLayout) findViewById(R.id.container);
		imageView_about = (ImageView) findViewById(R.id.main_img_about);
		imageView_alarm = (ImageView) findViewById(R.id.main_img_alarm);
		imageView_pic = (ImageView) findViewById(R.id.main_img_picture);
		imageView_vido = (ImageView) findViewById(R.id.main_img_vid);
		imageView_vidicon = (ImageView) findViewById(R.id.main_img_vidicon);
		textView_about = (TextView) findViewById(R.id.main_tv_about);
		textView_alarm = (TextView) findViewById(R.id.main_tv_alarm);
		textView_pic = (TextView) findViewById(R.id.main_tv_picture);
		textView_vido = (TextView) findViewById(R.id.main_tv_vid);
		textView_vidicon = (TextView) findViewById(R.id.main_tv_vidicon);

		// Only tab 1's icon and text start highlighted; no tab background is set here.
		imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
		// 0xff3cc09f marks selected text and 0xffc0c0c0 marks unselected text.
		textView_vidicon.setTextColor(0xff3cc09f);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Only the press triggers a switch; move and up events fall through to return false.
		if(action == MotionEvent.ACTION_DOWN){
			// highlight the touched tab, reset the previously selected one
			switch (v.getId()) {
			case R.id.main_layout_alarm:
				// 0xff111111 is an opaque dark background for the selected tab; the 0x00111111
				// used to reset the old tab has zero alpha, so that background is transparent.
				layoutAlarm.setBackgroundColor(0xff111111);
				imageView_alarm.setImageResource(R.drawable.main_alarm_no);
				textView_alarm.setTextColor(0xff3cc09f);
				// The inner switch has no case for the tab's own number, so touching the selected
				// tab again only reapplies its highlight and calls ShowScreen once more.
				switch (tabPosition) {
				case 1:
					layoutVidicon
							.setBackgroundColor(0x00111111);
					imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
					textView_vidicon.setTextColor(0xffc0c0c0);
					break;
				case 3:
					layoutPic.setBackgroundColor(0x00111111);
					imageView_pic.setImageResource(R.drawable.main_picture);
					textView_pic.setTextColor(0xffc0c0c0);
					break;
				case 4:
					layoutVid.setBackgroundColor(0x00111111);
					imageView_vido.setImageResource(R.drawable.main_video);
					textView_vido.setTextColor(0xffc0c0c0);
					break;
				case 5:

					layoutAbout.setBackgroundColor(0x00111111);
					imageView_about.setImageResource(R.drawable.about);
					textView_about.setTextColor(0xffc0c0c0);
					break;
				}
				tabPosition = 2;
				ShowScreen(AlarmActivity.class);
				break;
			case R.id.main_layout_vidicon:
				layoutVidicon.setBackgroundColor(0xff111111);
				imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
				textView_vidicon.setTextColor(0xff3cc09f);
				switch (tabPosition) {
				case 2:
					layoutAlarm.setBackgroundColor(0x00111111);
					imageView_alarm.setImageResource(R.drawable.main_alarm);
					textView_alarm.setTextColor(0xffc0c0c0);
					break;
				case 3:
					layoutPic.setBackgroundColor(0x00111111);
					imageView_pic.setImageResource(R.drawable.main_picture);
					textView_pic.setTextColor(0xffc0c0c0);
					break;
				case 4:
					layoutVid.setBackgroundColor(0x00111111);
					imageView_vido.setImageResource(R.drawable.main_video);
					textView_vido.setTextColor(0xffc0c0c0);
					break;
				case 5:
					layoutAbout.setBackgroundColor(0x00111111);
					imageView_about.setImageResource(R.drawable.about);
					textView_about.setTextColor(0xffc0c0c0);
					break;
				}
				tabPosition = 1;
				ShowScreen(IpcamClientActivity.class);
				break;
			case R.id.main_layout_pic:
				layoutPic.setBackgroundColor(0xff111111);
				imageView_pic.setImageResource(R.drawable.pict_press);
				textView_pic.setTextColor(0xff3cc09f);
				switch (tabPosition) {
				case 1:
					layoutVidicon
							.setBackgroundColor(0x00111111);
					imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
					textView_vidicon.setTextColor(0xffc0c0c0);
					break;
				case 2:

					layoutAlarm.setBackgroundColor(0x00111111);
					imageView_alarm.setImageResource(R.drawable.main_alarm);
					textView_alarm.setTextColor(0xffc0c0c0);
					break;

				case 4:
					layoutVid.setBackgroundColor(0x00111111);
					imageView_vido.setImageResource(R.drawable.main_video);
					textView_vido.setTextColor(0xffc0c0c0);
					break;
				case 5:

					layoutAbout.setBackgroundColor(0x00111111);
					imageView_about.setImageResource(R.drawable.about);
					textView_about.setTextColor(0xffc0c0c0);
					break;
				}
				tabPosition = 3;
				ShowScreen(PictureActivity.class);
				break;
			case R.id.main_layout_vid:
				layoutVid.setBackgroundColor(0xff111111);
				imageView_vido.setImageResource(R.drawable.vedio_press);
				textView_vido.setTextColor(0xff3cc09f);
				switch (tabPosition) {
				case 1:
					layoutVidicon
							.setBackgroundColor(0x00111111);
					imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
					textView_vidicon.setTextColor(0xffc0c0c0);
					break;
				case 2:
					layoutAlarm.setBackgroundColor(0x00111111);
					imageView_alarm.setImageResource(R.drawable.main_alarm);
					textView_alarm.setTextColor(0xffc0c0c0);
					break;
				case 3:
					layoutPic.setBackgroundColor(0x00111111);
					imageView_pic.setImageResource(R.drawable.main_picture);
					textView_pic.setTextColor(0xffc0c0c0);
					break;
				case 5:
					layoutAbout.setBackgroundColor(0x00111111);
					imageView_about.setImageResource(R.drawable.about);
					textView_about.setTextColor(0xffc0c0c0);
					break;

				}
				tabPosition = 4;
				ShowScreen(VideoActivity.class);
				break;
			case R.id.main_layout_about:
				layoutAbout.setBackgroundColor(0xff111111);
				imageView_about.setImageResource(R.drawable.about_press);
				textView_about.setTextColor(0xff3cc09f);
				switch (tabPosition) {
				case 1:
					layoutVidicon.setBackgroundColor(0x00111111);
					imageView_vidicon
							.setImageResource(R.drawable.vidicon_bottom);
					textView_vidicon.setTextColor(0xffc0c0c0);
					break;
				case 2:
					layoutAlarm.setBackgroundColor(0x00111111);
					imageView_alarm.setImageResource(R.drawable.main_alarm);
					textView_alarm.setTextColor(0xffc0c0c0);
					break;
				case 3:
					layoutPic.setBackgroundColor(0x00111111);
					imageView_pic.setImageResource(R.drawable.main_picture);
					textView_pic.setTextColor(0xffc0c0c0);
					break;
				case 4:
					layoutVid.setBackgroundColor(0x00111111);
					imageView_vido.setImageResource(R.drawable.main_video);
					textView_vido.setTextColor(0xffc0c0c0);
					break;
				}
				tabPosition = 5;
				ShowScreen(AboutActivity.class);
				break;
			case R.id.main_layout_more:
				// The more layout only recolours backgrounds; icons, text colours, tabPosition and
				// the container stay as they were.
				layoutMore.setBackgroundColor(0xff111111);
				layoutVid.setBackgroundColor(0x00111111);
				layoutVidicon.setBackgroundColor(0x00111111);
				layoutAlarm.setBackgroundColor(0x00111111);
				layoutPic.setBackgroundColor(0x00111111);
				layoutAbout.setBackgroundColor(0x00111111);
				break;

			}
		}
		
		// Returning false leaves the event unconsumed for the touched view's own handling.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_MENU){
			// The menu key is consumed and only opens the exit confirmation.
			showSureDialog();
			return true;     
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// a second back press within 3 seconds moves the app to the background
			Date time = new Date();
			// Worked case: a press at 100 s sets timeOne=100; one at 103 s gives 3, so the task
			// goes back and timeTag resets; one at 105 s instead gives 5 and restarts the window
			// at 105. Because times are truncated to seconds, the longest accepted real gap varies
			// between about 3 and just under 4 seconds.
			switch (timeTag) {
			case 0:
				timeOne = (int) (time.getTime() / 1000);
				timeTag = 1;
				Toast.makeText(MainActivity.this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				timeTwo = (int) (time.getTime() / 1000);
				if((timeTwo - timeOne) <= 3){
					moveTaskToBack(true);
					timeTag = 0;
				}else{
					timeOne = timeTwo;
					timeTag = 1;
					Toast.makeText(MainActivity.this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
		
			// Back is always consumed, so it never finishes the activity.
			return true;
		}
		
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private void showSureDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.app);
		dialog.setTitle(getResources().getString(R.string.exit)+getResources().getString(R.string.app_name));
		dialog.setMessage(R.string.exit_alert);
		// OK finishes only this activity; the negative button has no listener and just closes the
		// dialog.
		dialog.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish();
					}
				});
		dialog.setNegativeButton(R.string.str_cancel, null);
		dialog.show();
	}
	
	/**
	 * The child's simple class name is its LocalActivityManager id, so each tab class has a single
	 * id. Once the old views are removed, the child window's decor view becomes the container's
	 * only child.
	 */
	private void ShowScreen(Class my_class) {
		View view = getLocalActivityManager().startActivity(
				my_class.getSimpleName(),
				new Intent(MainActivity.this, my_class)).getDecorView();
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		// MATCH_PARENT in both directions makes the child screen fill the container.
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	 private MyBroadCast receiver;
	    /**
	     * Receives the "back" action registered in onCreate.
	     */
	    private class MyBroadCast extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	// Sends the whole task to the background instead of finishing, so its activities
	        	// stay alive.
	        	moveTaskToBack(true);
	        }
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Undoes the registration made in onCreate.
	        unregisterReceiver(receiver);
			NativeCaller.Free();
			Intent intent = new Intent();
	        intent.setClass(MainActivity.this, BridgeService.class);
	        // stopService returns false without error if BridgeService is not running.
	        stopService(intent);
	    }
}
