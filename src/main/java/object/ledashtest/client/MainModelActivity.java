/*
 * Connects to a camera over a PPPP session through NativeCaller, shows the connection state, and
 * lets the user pick one of three camera screens. BridgeService calls BSMsgNotifyData on its own
 * thread, and that method repackages each status into a Message for PPPPMsgHandler, which applies
 * it on the UI thread. An online status sets stat, and the buttons act only when stat is 1 and the
 * status text still reads online. Buttons 1 and 2 send control 200 with value 1 or 2. They open
 * their screen at once if the mode label already matches; otherwise they show a countdown dialog.
 * In that case a Timer runs MyTimerTask, which posts countdown messages chosen by the shared tag
 * field until the handler closes the dialog and starts the screen.
 */
package object.ledashtest.client;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.PlayActivity;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.MyAplication;

public class MainModelActivity extends BaseActivity implements BridgeService.IpcamClientInterface,View.OnClickListener {

	private static final String STR_DID = "did";
	private final int SNAPSHOT = 0x00C8;
	private static final String STR_MSG_PARAM = "msgparam";
	private TextView textView=null;
	private TextView textView_showid=null;
	private Button button_pre=null;
	private Button button_u=null;
	private Button button_video=null;
	
	private MyAplication aplication;
	private int stat=0;
	private int timeTag=0;
	private int timeOne=0;
	private int timeTwo=0;
	private int outTime=0;

	private ProgressBar progressBar=null;
	
	private Button button_back = null;
	
	private Timer timer;
	private MyTimerTask task;
	
	private Dialog dialog2=null;
	private TextView textView2_showtime=null;
	private int tag =0;
	private TextView textView2_model_dialog_tital=null;
	private int i=0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 讓title信息消失
		this.setContentView(R.layout.main_model_activty);
		aplication = (MyAplication) this.getApplicationContext();
		
		textView =(TextView) this.findViewById(R.id.textview_showstate);
		textView_showid =(TextView) this.findViewById(R.id.textview_showid);
		button_pre=(Button) this.findViewById(R.id.other_main_button1);
		button_u=(Button) this.findViewById(R.id.other_main_button2);
		button_video=(Button) this.findViewById(R.id.other_main_button3);
		progressBar=(ProgressBar) findViewById(R.id.main_model_progressBar1);
		
		button_back = (Button) findViewById(R.id.back);
		
		
		// Registered before the session starts so the first status callbacks from the bridge
		// already reach this activity.
		BridgeService.setIpcamClientInterface(this);
		NativeCaller.Init();
		// The connect call runs off the UI thread after short sleeps instead of blocking onCreate.
		new Thread(new StartPPPPThread()).start();
		button_pre.setOnClickListener(this);
		button_u.setOnClickListener(this);
		button_video.setOnClickListener(this);
		button_back.setOnClickListener(this);
	}

	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from another screen, requests parameter set 13 again and reconnects unless the
		// status text already shows the online string.
		NativeCaller.PPPPGetSystemParams(aplication.getDeviceId_2(),
				13);
		
		if (!textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online))) 
		{
			NativeCaller.StartPPPP(aplication.getDeviceId_2(),
					aplication.getDeviceName(), aplication.getDevicePass());
		}
	}
	
	/**
	 * Sleeps 100 ms and then connects with the id, name and password held by the application
	 * object; an interrupted sleep is swallowed and the connect still happens.
	 */
	private void StartCameraPPPP() {
		try {
			Thread.sleep(100L);
		} catch (Exception e) {
		}
		NativeCaller.StartPPPP(aplication.getDeviceId_2(),
				aplication.getDeviceName(), aplication.getDevicePass());
	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		// Runs on the bridge's thread, so it only packs did, type and param into a Bundle;
		// msg.what carries the type, and the handler reads the values back on the UI thread.
		Log.d("\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405","type:" + type + " param:"
				+ param);
		Bundle b = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		b.putInt(STR_MSG_PARAM, param);
		b.putString(STR_DID, did);
		msg.setData(b);
		PPPPMsgHandler.sendMessage(msg);
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there and may
	 * touch views; it serves both bridge status messages and the timer's countdown messages.
	 */
	private Handler PPPPMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			
			Bundle b = msg.getData();
			int param = b.getInt(STR_MSG_PARAM);
			// Each message carries only one of the two keys, and Bundle.getInt returns 0 for the
			// missing one, so status messages see countdown 0 and countdown messages see param 0.
			int countdown=b.getInt("timegeng");
			Log.d("\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u0424\u00b5\u0418\u0491\u043f\u0457\u0405\u041a\u00b1\u043f\u0457\u0405\u043f\u0457\u0405",""+countdown);
			Log.d("\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u0424\u0406\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405B",""+param);
			
			String did = b.getString(STR_DID);
			int stringId;
			switch (msg.what) 
			{
			// Countdown for button 1: textView2_showtime exists because createDialog ran before
			// the timer was started. At 1 the dialog and timer stop, the label becomes the preview
			// mode, and the play screen opens.
			case 520:
				textView2_showtime.setText(""+countdown);
				if(countdown==1)
				{
					dialog2.cancel();
					timer.cancel();
					textView_showid.setText(getResources().getString(R.string.main_model_pre));
					Intent intent =new Intent(MainModelActivity.this, PlayActivity.class);
					MainModelActivity.this.startActivity(intent);
					MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				break;
			// Same as 520 for button 2, but it opens the TF playback screen.
			case 530:
				textView2_showtime.setText(""+countdown);
				if(countdown==1)
				{
					dialog2.cancel();
					timer.cancel();
					textView_showid.setText(getResources().getString(R.string.main_model_u));
					Intent intent =new Intent(MainModelActivity.this, PlayBackTFActivity.class);
					MainModelActivity.this.startActivity(intent);
					MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				break;
			// Unlike 520 and 530, this case finishes when the countdown reaches 2 and then opens
			// the settings screen.
			case 540:
				textView2_showtime.setText(""+countdown);
				if(countdown==2)
				{
					dialog2.cancel();
					timer.cancel();
					textView_showid.setText(getResources().getString(R.string.main_model_video));
					Intent intent =new Intent(MainModelActivity.this, SettingActivity.class);
					MainModelActivity.this.startActivity(intent);
					MainModelActivity.this.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				break;
			case 0:			//在线连接状态回调
				switch (param) 	
				{
				// Online: hides the spinner, asks for parameter set 13 and sets stat to 1, which
				// the buttons in onClick require.
				case 2:
					stringId = R.string.pppp_status_online;
					progressBar.setVisibility(View.GONE);
					NativeCaller.PPPPGetSystemParams(aplication.getDeviceId_2(),
							13);
					stat = 1;
					break;
				case 0:
					progressBar.setVisibility(View.VISIBLE);
					stringId = R.string.pppp_status_connecting;
					break;
				case 3:
					progressBar.setVisibility(View.GONE);
					stringId = R.string.pppp_status_connect_failed;
					break;
				// A timeout also records outTime = 1.
				case 7:
					progressBar.setVisibility(View.GONE);
					stringId = R.string.pppp_status_connect_timeout;
					outTime = 1;
					break;
				case 4:
					progressBar.setVisibility(View.GONE);
					stringId = R.string.pppp_status_disconnect;
					break;
				case 1:
					progressBar.setVisibility(View.VISIBLE);
					stringId = R.string.pppp_status_initialing;
					break;
				case 5:
					progressBar.setVisibility(View.GONE);
					stringId = R.string.pppp_status_invalid_id;
					break;
				case 0x006:
					progressBar.setVisibility(View.GONE);
					stringId = R.string.device_not_on_line;
					break;
				// An unknown code leaves the progress bar as it was.
				default:
					stringId = R.string.pppp_status_unknown;
				}
				MainModelActivity.this.textView.setText(getResources().getString(stringId));
				// Online also asks for parameter set 4, this time using the did from the message
				// rather than the application's id.
				if (param == 2) {
					NativeCaller.PPPPGetSystemParams(did,
							4);
				}
				// Invalid id, connect failure, offline device and timeout all end the session
				// through StopPPPP; disconnect does not.
				if ((param == 5)
						|| (param == 3)
						|| (param == 0x006)
						|| (param == 7)) {
					NativeCaller.StopPPPP(did);
				}
				break;
			
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more countdown messages are posted to this activity after it
		// is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Sends a broadcast with action "finish" before the dialog is shown; returning true
			// keeps the system from handling the menu key.
			sendBroadcast(new Intent("finish"));
			showSureDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) // 判斷按鍵是否為BACK按鍵
		{
			// Back needs two presses within 3 seconds, and then the task goes to the background
			// without finishing. For example, a first press at 100 s and a second at 103 s gives 3
			// ≤ 3, so it leaves; a second press at 104 s starts a new window.
			Date date = new Date();

			if (timeTag == 0) {
				// Whole seconds since the epoch, as MainActivity compares them.
				timeOne = (int) (date.getTime() / 1000);
				timeTag = 1;
				Toast.makeText(MainModelActivity.this,
						R.string.main_show_back, Toast.LENGTH_SHORT).show();
			} else if (timeTag == 1) {
				timeTwo = (int) (date.getTime() / 1000);
				if ((timeTwo - timeOne) <= 3) {
					moveTaskToBack(true);
					timeTag = 0;
				} else {
					// Too late: this press becomes the first one.
					timeOne = timeTwo;
					timeTag = 1;
					Toast.makeText(MainModelActivity.this,
							R.string.main_show_back, Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds and shows the countdown dialog and stores its two text views in fields that the
	 * handler and onClick then use, so it must run before either of them touches those views.
	 */
	private void createDialog() {
		WindowManager manager = getWindowManager();
		int screenwidth = manager.getDefaultDisplay().getWidth();
		int screenheight = manager.getDefaultDisplay().getHeight();
		dialog2 = new Dialog(MainModelActivity.this);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);// 讓title信息消失
		dialog2.setContentView(R.layout.main_model_dialog);
		textView2_showtime=(TextView) dialog2.findViewById(R.id.main_mode_dialog_textView1);
		textView2_model_dialog_tital = (TextView) dialog2
				.findViewById(R.id.model_dialog_tital);

		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		// Both sizes come from the screen width. On a 1080-pixel-wide screen the dialog is 648 by
		// 432, drawn at 80 % opacity.
		lp.width = screenwidth * 3 / 5;
		lp.height = screenwidth * 2 / 5;
		lp.alpha = 0.80f;
		window.setAttributes(lp);
		dialog2.show();
		
		dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Cancelling the timer on back means no further countdown messages arrive, so the
				// target screen is never opened. Returning false leaves the dialog's own back
				// handling to dismiss it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (timer != null) {
						timer.cancel();
					}
				}
				
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.other_main_button1:
			// The online text is checked as well as stat, because stat stays 1 after it is first
			// set while the text follows every later status.
			if ((stat == 1)&& (textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online)))) 
			{
				NativeCaller.PPPPCameraControl(aplication.getDeviceId_2(),
						200, 1);
				// If the mode label already names preview, the device is taken to be in that mode,
				// and the countdown is skipped.
				if(textView_showid.getText().toString().equals(getResources().getString(R.string.main_model_pre)))
				{
					startActivity(new Intent(this,PlayActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				else
				{
					tag=1;
					// createDialog must run first, because it looks up the title view set on the
					// next line.
					createDialog();
					textView2_model_dialog_tital.setText(getResources().getString(R.string.main_model_pre)+"\u043f\u0457\u0405\u0420\u00bb\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405...");
					timer = new Timer(true);
					task = new MyTimerTask();
					timer.schedule(task,0,1000);
				}
			}
			else
			{
				// When the device is not online, a press only starts a new connection attempt and
				// shows a toast.
				NativeCaller.StartPPPP(aplication.getDeviceId_2(),
						aplication.getDeviceName(), aplication.getDevicePass());
				showToast(R.string.main_model_show_tost_connection);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.other_main_button2:
			if ((stat == 1)&& (textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online)))) 
			{
				NativeCaller.PPPPCameraControl(aplication.getDeviceId_2(),
						200, 2);
				if(textView_showid.getText().toString().equals(getResources().getString(R.string.main_model_u)))
				{
					startActivity(new Intent(this,PlayBackTFActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				else
				{
					tag=2;
					createDialog();
					// The timer starts before the title is set, but the first tick's message is
					// handled on the UI thread only after onClick returns, so the dialog views
					// already exist.
					timer = new Timer(true);
					task = new MyTimerTask();
					timer.schedule(task,0,1000);
					textView2_model_dialog_tital.setText(getResources().getString(R.string.main_model_u)+"\u043f\u0457\u0405\u0420\u201cQ\u043f\u0457\u0405\u043f\u0457\u0405...");
				}
			}
			else
			{
				NativeCaller.StartPPPP(aplication.getDeviceId_2(),
						aplication.getDeviceName(), aplication.getDevicePass());
				showToast(R.string.main_model_show_tost_connection);
			}
			break;
		case R.id.other_main_button3:
			if ((stat == 1)&& (textView.getText().toString().equals(getResources().getString(R.string.pppp_status_online)))) 
			{
				// Settings opens immediately with no countdown, after requesting parameter set 13.
				NativeCaller.PPPPGetSystemParams(aplication.getDeviceId_2(),
						13);
				startActivity(new Intent(this,SettingActivity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			else
			{
				NativeCaller.StartPPPP(aplication.getDeviceId_2(),
						aplication.getDeviceName(), aplication.getDevicePass());
				showToast(R.string.main_model_show_tost_connection);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights the button for mode 1 or 2 in blue, turns the others black, and sets the matching
	 * mode label; id 0 only sets the label text.
	 */
	private void ChangeColorParm(int id)
	{
		switch (id) {
		case 0:
			textView_showid.setText("\u0414\u00ac\u043f\u0457\u0405\u043f\u0457\u0405\u0414\u0408\u041a\u0405");
			break;
		case 1:
			button_pre.setTextColor(0xFF2C60C6);
			button_u.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
			textView_showid.setText(getResources().getString(R.string.main_model_pre));
			break;
		case 2:
			button_u.setTextColor(0xFF2C60C6);
			button_pre.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
			textView_showid.setText(getResources().getString(R.string.main_model_u));
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Same highlight keyed by button view id, and it also covers the third button.
	 */
	private void ChangeColor(int id)
	{
		switch (id) {
		case R.id.other_main_button1:
			button_pre.setTextColor(0xFF2C60C6);
			button_u.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
			break;
		case R.id.other_main_button2:
			button_u.setTextColor(0xFF2C60C6);
			button_pre.setTextColor(Color.BLACK);
			button_video.setTextColor(Color.BLACK);
			break;
		case R.id.other_main_button3:
			button_video.setTextColor(0xFF2C60C6);
			button_u.setTextColor(Color.BLACK);
			button_pre.setTextColor(Color.BLACK);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the Timer's daemon thread every 1000 ms from the first run, so it only posts
	 * messages; the message type comes from tag.
	 */
	class MyTimerTask extends TimerTask{
		/**
		 * The value belongs to each task, so each new task restarts the count. The value is
		 * lowered before it is sent, so the first message carries 14. Because the first run is
		 * immediate, 1 arrives about 13 seconds after the button is pressed.
		 */
		private int i=15;
		@Override
		public void run() {
			if (tag==1) { 
				i--;
				Bundle b = new Bundle();
				Message msg = PPPPMsgHandler.obtainMessage();
				msg.what = 520;
				b.putInt("timegeng", i);
				msg.setData(b);
				PPPPMsgHandler.sendMessage(msg);
			}
			else if (tag==2) {
				i--;
				Bundle b = new Bundle();
				Message msg = PPPPMsgHandler.obtainMessage();
				msg.what = 530;
				b.putInt("timegeng", i);
				msg.setData(b);
				PPPPMsgHandler.sendMessage(msg);
			}
			else  if (tag==3) {
				i--;
				Bundle b = new Bundle();
				Message msg = PPPPMsgHandler.obtainMessage();
				msg.what = 540;
				b.putInt("timegeng", i);
				msg.setData(b);
				PPPPMsgHandler.sendMessage(msg);
			}
		}
	}	
	
	/**
	 * Sleeps 100 ms before calling StartCameraPPPP, which sleeps another 100 ms. If this first
	 * sleep throws, the connect is skipped.
	 */
	class StartPPPPThread implements Runnable 
	{
		@Override
		public void run() {
			try {
				Thread.sleep(100L);
				StartCameraPPPP();
			} catch (Exception e) {
			}
		}
	}
}
