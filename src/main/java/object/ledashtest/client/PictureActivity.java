/*
 * onCreate loads each camera's name and did, binds them through VideoActivityAdapter, listens for
 * the camera broadcasts and asks for the current statuses. Each onResume starts a thread that goes
 * camera by camera. For each one it counts the picture rows whose files exist, deletes the rest,
 * scales the first remaining picture to a thumbnail and stores sum and bitmap in the bean. The
 * thread posts message 1 after each camera and 2 at the end, and the Handler refreshes the adapter
 * on the UI thread.
 */
package object.ledashtest.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.util.ArrayList;

import object.p2pipcam.adapter.VideoActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * The pictures tab: each stored camera with how many pictures the phone holds for it and the
 * newest one as thumbnail; a tap opens that camera's pictures.
 */
public class PictureActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DatabaseUtil dbUtil;
    private ListView listView;
    private VideoActivityAdapter mAdapter;
    private ArrayList<CameraParamsBean> arrayList;
    private MyStatusBroadCast broadcast;
    private int thumbSize;// 缩略图边长

    /**
     * Created with the activity on the main thread, so its messages are handled there and the
     * counting thread never touches the adapter itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 follows the last camera and marks the counts as done.
            if (msg.what == 2) {
                mAdapter.setOver(true);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pictureactivity);
        // Pictures are only on the phone, so the phone / remote buttons are not shown.
        findViewById(R.id.picture_buttons).setVisibility(View.GONE);
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        // A fifth of the shorter screen side: a 1080 x 1920 screen gives 1080 / 5 = 216 px.
        thumbSize = (w > h ? h : w) / 5;
        listView = (ListView) findViewById(R.id.piclistview);
        dbUtil = new DatabaseUtil(this);
        arrayList = new ArrayList<CameraParamsBean>();
        dbUtil.open();
        Cursor cursor = dbUtil.fetchAllCameras();
        // Only columns 1 (name) and 2 (did) are needed here; the user and password stay unset.
        while (cursor.moveToNext()) {
            CameraParamsBean camera = new CameraParamsBean();
            camera.setName(cursor.getString(1));
            camera.setDid(cursor.getString(2));
            arrayList.add(camera);
        }
        cursor.close();
        dbUtil.close();
        mAdapter = new VideoActivityAdapter(this, arrayList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        broadcast = new MyStatusBroadCast();
        IntentFilter intentFilter = new IntentFilter("camera_status_change");
        intentFilter.addAction("del_add_modify_camera");
        registerReceiver(broadcast, intentFilter);
        // IpcamClientActivity answers with each camera's status.
        sendBroadcast(new Intent("other"));
    }

    /**
     * Counts again on every return, since the picture list may have lost files meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new Thread() {
            public void run() {
                // Locking on the activity keeps two resumes' threads from counting at once; a
                // later thread waits and then counts again.
                synchronized (PictureActivity.this) {
                    dbUtil.open();
                    for (int i = 0; i < arrayList.size(); i++) {
                        CameraParamsBean c = arrayList.get(i);
                        Cursor mCursor = dbUtil.queryAllPicture(c.getDid());
                        int sum = 0;
                        Bitmap headbmp = null;
                        while (mCursor.moveToNext()) {
                            String path = mCursor.getString(mCursor.getColumnIndex("filepath"));
                            // A row whose file is gone is deleted and not counted.
                            if (!new File(path).exists()) {
                                dbUtil.deleteVideoOrPicture(c.getDid(), path, DatabaseUtil.TYPE_PICTURE);
                                continue;
                            }
                            // True only for the first existing file, so one picture per camera is
                            // decoded; later rows only add to sum.
                            if (sum++ == 0) {
                                Bitmap bmp = BitmapFactory.decodeFile(path);
                                if (bmp != null) {
                                    // Stretched to a thumbSize square whatever its proportions; a
                                    // file that does not decode leaves no thumbnail.
                                    headbmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
                                }
                            }
                        }
                        mCursor.close();
                        c.setBmp(headbmp);
                        c.setSum(sum);
                        // Refreshes the list after each camera, so the counts appear one by one.
                        handler.sendEmptyMessage(1);
                    }
                    // Sent after the loop, once every camera is counted, so setOver comes last.
                    handler.sendEmptyMessage(2);
                    dbUtil.close();
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CameraParamsBean camera = arrayList.get(position);
        Intent intent = new Intent(this, LocalPictureListActivity.class);
        intent.putExtra("cameraid", camera.getDid());
        intent.putExtra("camera_name", camera.getName());
        startActivity(intent);
    }

    /**
     * Follows the camera list as VideoActivity does: status changes, and cameras added (type 1),
     * edited (type 2, found by olddid) or deleted (type 4).
     */
    private class MyStatusBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String did = intent.getStringExtra("cameraid");
            // Status broadcasts carry no type, so it reads 0 for them.
            int type = intent.getIntExtra("type", 0);
            if ("camera_status_change".equals(intent.getAction())) {
                // -1 when the status extra is missing.
                mAdapter.changeCameraStatus(did, intent.getIntExtra("pppp_status", -1));
            } else if (type == 1) {
                CameraParamsBean camera = new CameraParamsBean();
                camera.setDid(did);
                camera.setName(intent.getStringExtra("name"));
                // The new camera gets its count and thumbnail at the next onResume.
                arrayList.add(camera);
            } else {
                for (int i = 0; i < arrayList.size(); i++) {
                    CameraParamsBean c = arrayList.get(i);
                    // An edit is matched by olddid, since the did itself may be the part that
                    // changed.
                    if (type == 2 && c.getDid().equals(intent.getStringExtra("olddid"))) {
                        c.setDid(did);
                        c.setName(intent.getStringExtra("name"));
                        // Only the first matching entry is changed or removed.
                        break;
                    } else if (type == 4 && c.getDid().equals(did)) {
                        arrayList.remove(i);
                        break;
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcast);
    }
}
