/*
 * Start-up screen that prepares the native camera layer and the local video list, then hands off
 * to PlayActivity. onCreate starts BridgeService and registers itself for its callbacks. It also
 * launches a background scan of the external-storage folder wificam/video_load, which adds each
 * .avi file to the application's play lists. A third step starts a thread that runs the
 * NativeCaller set-up calls and, when they finish, posts a message to mHandler, which opens
 * PlayActivity on the main thread and closes this screen. The scan and the native set-up run
 * independently, so the hand-off does not wait for the scan.
 */
package object.ledashtest.client;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.PlayActivity;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.MyAplication;

public class StartActivity  extends Activity implements BridgeService.IpcamClientInterface {

	private static final String LOG_TAG = "StartActivity";
	private MyAplication application = null;

	/**
	 * Runs on the main thread. Any message, whatever its content, starts PlayActivity and finishes
	 * this activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(StartActivity.this, PlayActivity.class);
			startActivity(intent);
			StartActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "StartActivity onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		application = (MyAplication) getApplicationContext();
		
		Intent in = new Intent();
		in.setClass(StartActivity.this, BridgeService.class);
		startService(in);
		// Registers this activity so that BridgeService delivers its snapshot, user-parameter and
		// message callbacks here.
		BridgeService.setIpcamClientInterface(this);
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				File path = new File(Environment.getExternalStorageDirectory(),
						"wificam/video_load");
				// Creates the folder on first run so that the scan below has a directory to list.
				if (!path.exists()) {
					path.mkdirs();
				}
				getVideoFile(path);
				return null;
			}

		}.execute();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NativeCaller
							.PPPPInitial("EBGAEOBOKHJMHMJMENGKFIEEHBMDHNNEGNEBBCCCBIIHLHLOCIACCJOFHHLLJEKHBFMPLMCHPHMHAGDHJNNHIFBAMC");

					long time = new Date().getTime();
					NativeCaller.PPPPNetworkDetect();
					// If detection returned within a second, the thread waits a further full
					// second. For example, detection taking 300 ms gives about 1300 ms in all,
					// while detection taking 1500 ms adds no wait.
					if ((new Date().getTime() - time) <= 1000) {
						Thread.sleep(1000);
					}
					
					NativeCaller.Init();
					Thread.sleep(200);
					
					// Any exception above ends the thread before this message is posted.
					Message msg = new Message();
					mHandler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}).start();

	}

	/**
	 * Walks the tree through the filter's side effects rather than through the array that
	 * listFiles returns. A file whose text from the last dot equals ".avi" in any case becomes a
	 * MovieInfo plus a play-list name, so "clip.AVI" matches and "clip.avi.bak" does not. A
	 * directory is searched recursively only if its name has no dot.
	 */
	private void getVideoFile(final File file) {
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				int i = name.lastIndexOf('.');
				if (i != -1) {
					name = name.substring(i);
					if (name.equalsIgnoreCase(".avi")) {
						MovieInfo info = new MovieInfo();
						info.setDisplayName(pathname.getName());
						info.setPath(pathname.getAbsolutePath());
						info.setDate(new Date(pathname.lastModified()));
						info.setSize(pathname.length());
						application.addPlayList(info);
						application
								.getListPlayNames().add(pathname.getName());
						return true;
					}
				} else if (pathname.isDirectory()) {
					getVideoFile(pathname);
				}
				return false;
			}
		});
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage,
			int len) {
		
	}

	@Override
	public void callBackUserParams(String did, String user1,
			String pwd1, String user2, String pwd2,
			String user3, String pwd3) {
		
	}
	
	/**
	 * Only logs the notification type and parameter; the other two callbacks do nothing.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, final int param) {
		Log.d("shix", "type:"+type+" param:"+param);		
	}
}
