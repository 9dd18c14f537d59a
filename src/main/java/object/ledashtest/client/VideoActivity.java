/*
 * Lists the cameras stored in the database and, on a background thread, counts each camera's
 * recorded videos and builds a square thumbnail from its first video file still on disk. onCreate
 * fills the static list from the database and hands that same list to the adapter. It also
 * registers a receiver that edits the list when cameras are added, changed or removed, or change
 * status. onResume starts the rescan, and the worker posts handler messages so the adapter redraws
 * on the UI thread after each camera and once more at the end. The two buttons set the adapter
 * mode, and that mode decides whether a tapped row opens the local video list or remote card
 * playback.
 */
package object.ledashtest.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dortenex.wifivideoscope.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import object.p2pipcam.adapter.VideoActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * @Function 实景播放录像视频列表
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Opened and closed around each use, both in initCamera and inside the scan thread.
     */
    private DatabaseUtil dbUtil;
    private Button bntPhone, bntRemote;
    private ListView listView;
    private VideoActivityAdapter mAdapter;

    /**
     * Shared by the adapter, the receiver, onItemClick and the scan snapshot; onDestroy clears it
     * and sets it to null.
     */
    private static ArrayList<CameraParamsBean> arrayList;
    private boolean isTab = true;
    private MyStatusBroadCast broadcast;

    /**
     * Reset to true for every camera in the scan, so only the first file that still exists for
     * that camera is opened for its thumbnail.
     */
    private boolean isFirst = true;
    private int thumbSize;// 缩略图边长

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may touch the adapter even when messages come from the scan
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1, and any code not listed, only redraws the list.
                case 1:
                default:
                    mAdapter.notifyDataSetChanged();
                    break;
                // Code 2 is posted once, after every camera has been scanned, and also marks the
                // adapter as finished.
                case 2:
                    mAdapter.setOver(true);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Code 3 is posted once, one second after onCreate, and sends a broadcast with
                // action "other".
                case 3:
                    Intent intent = new Intent("other");
                    sendBroadcast(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pictureactivity);
        int wmWidthScreen = getWindowManager().getDefaultDisplay().getWidth();
        int wmHeithtScreen = getWindowManager().getDefaultDisplay().getHeight();
        // Using the shorter side keeps thumbnails the same size in either orientation: for a
        // 1080x1920 screen the shorter side is 1080, so thumbSize is 216.
        int shorterSide = wmWidthScreen > wmHeithtScreen ? wmHeithtScreen
                : wmWidthScreen;
        thumbSize = shorterSide / 5;
        findView();
        setListener();
        dbUtil = new DatabaseUtil(this);
        // The list must exist before initCamera fills it and before the adapter is built over it,
        // because the adapter is given this same list object.
        arrayList = new ArrayList<CameraParamsBean>();
        initCamera();
        mAdapter = new VideoActivityAdapter(this, arrayList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        handler.sendEmptyMessageDelayed(3, 1000);
        broadcast = new MyStatusBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("camera_status_change");
        intentFilter.addAction("del_add_modify_camera");
        // Unregistered in onDestroy; until then the receiver edits the list whenever either action
        // arrives.
        registerReceiver(broadcast, intentFilter);
    }

    /**
     * 初始化摄像机
     */
    private void initCamera() {
        // Column 1 is read as the name and column 2 as the DID; only these two fields are set
        // here, and status later comes only from the receiver.
        dbUtil.open();
        Cursor cursor = dbUtil.fetchAllCameras();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CameraParamsBean camera = new CameraParamsBean();
                String name = cursor.getString(1);
                String did = cursor.getString(2);
                camera.setName(name);
                camera.setDid(did);
                arrayList.add(camera);
            }
            cursor.close();
        }
        dbUtil.close();
    }

    /**
     * 点击列表项后 isTab 为 false，从打开的页面返回时跳过一次重新加载并恢复为 true
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A rescan runs on the first resume after onCreate, because isTab starts as true.
        if (isTab) {
            Log.d("tag", "isTab==true");
            initBmpAndSum();
        } else {
            Log.d("tag", "isTab==false");
            isTab = true;
        }
    }

    /**
     * 用线程生成图片和总数
     */
    private void initBmpAndSum() {
        // The scan walks its own copy, taken here on the UI thread: the receiver changes the list
        // and onDestroy drops it while the scan runs.
        final ArrayList<CameraParamsBean> cameras = new ArrayList<CameraParamsBean>(arrayList);
        // The scan runs off the UI thread because it reads files and decodes frames; results reach
        // the screen only through handler messages.
        new Thread() {
            public void run() {
                // Locking the activity makes scans started by quick successive resumes run one
                // after another instead of sharing dbUtil and isFirst at the same time.
                synchronized (VideoActivity.this) {
                    // 重新扫描数据库
                    dbUtil.open();
                    try {
                        // Waits 500 ms before querying; if interrupted, the stack trace is printed
                        // and the scan continues.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < cameras.size(); i++) {
                        CameraParamsBean c = cameras.get(i);
                        String id = c.getDid();
                        Cursor mCursor = dbUtil.queryAllVideo(id);
                        // The count starts at the number of rows and drops by one for each file
                        // missing from disk; for example 5 rows with 2 missing files give a sum of
                        // 3.
                        int sum = mCursor.getCount();
                        isFirst = true;
                        Bitmap headbmp = null;
                        while (mCursor.moveToNext()) {
                            String fileName = mCursor
                                    .getString(mCursor
                                            .getColumnIndex("filepath"));
                            File file = new File(fileName);
                            // A row whose file is gone is deleted from the database as type
                            // "video", so later scans no longer count it.
                            if (!file.exists()) {
                                sum--;
                                Log.d("tag",
                                        "delResult:"
                                                + dbUtil.deleteVideoOrPicture(
                                                id, fileName,
                                                "video"));
                                continue;
                            }
                            if (isFirst) {
                                isFirst = false;
                                FileInputStream fit = null;
                                try {
                                    fit = new FileInputStream(file);
                                    int frameSign = 0;
                                    byte[] b_frameSign = new byte[4];
                                    int width = 0;
                                    byte[] b_width = new byte[4];
                                    int height = 0;
                                    byte[] b_height = new byte[4];
                                    int frameLen = 0;
                                    byte[] b_frameLen = new byte[4];
                                    byte[] frameBuf = null;
                                    // The first 4 bytes, read little-endian, select the layout:
                                    // 0x01 is followed by length, width, height and an H.264
                                    // frame, and 0x02 by length, width and encoded image bytes.
                                    // Any other value leaves headbmp null.
                                    fit.read(b_frameSign);
                                    frameSign = byteToInt(b_frameSign);
                                    switch (frameSign) {
                                        case 0x01: {
                                            fit.read(b_frameLen);
                                            fit.read(b_width);
                                            fit.read(b_height);
                                            frameLen = byteToInt(b_frameLen);
                                            width = byteToInt(b_width);
                                            height = byteToInt(b_height);
                                            // A negative length, or one longer than the whole
                                            // file, skips decoding and leaves this camera without
                                            // a thumbnail.
                                            if (frameLen < 0 || frameLen > file.length()) {
                                                break;
                                            }
                                            frameBuf = new byte[frameLen];
                                            fit.read(frameBuf);
                                            byte[] rgbBuf = new byte[1382400];
                                            // The native decoder writes the frame into rgbBuf and
                                            // the decoded width and height into videoSize.
                                            int[] videoSize = new int[2];
                                            int dec = NativeCaller
                                                    .DecodeH264Frame(frameBuf, 1,
                                                            rgbBuf, frameLen,
                                                            videoSize);
                                            // A positive result counts as success, and the decoded
                                            // size then replaces the width and height read from
                                            // the header.
                                            if (dec > 0) {
                                                Log.d("tag", "h264\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u0419\u2116\u043f\u0457\u0405");
                                                width = videoSize[0];
                                                height = videoSize[1];
                                                Log.d("tag", "width:" + width
                                                        + " height:" + height);
                                                // RGB_565 takes 2 bytes per pixel, so a 640x480
                                                // frame needs 614400 bytes, exactly what
                                                // copyPixelsFromBuffer fills.
                                                byte[] rgb32Buf = new byte[width
                                                        * height * 2];
                                                NativeCaller.YUV4202RGB565(
                                                        rgbBuf, rgb32Buf, width,
                                                        height);
                                                ByteBuffer byteBuffer = ByteBuffer
                                                        .wrap(rgb32Buf);
                                                headbmp = Bitmap
                                                        .createBitmap(
                                                                width,
                                                                height,
                                                                Bitmap.Config.RGB_565);
                                                headbmp.copyPixelsFromBuffer(byteBuffer);
                                                Matrix matrix = new Matrix();
                                                // Width and height are scaled separately to
                                                // thumbSize, so the result is always square: 640x480
                                                // with thumbSize 216 gives sx 0.3375 and sy 0.45,
                                                // and a 216x216 bitmap.
                                                float sx = (float) thumbSize
                                                        / headbmp.getWidth();
                                                float sy = (float) thumbSize
                                                        / headbmp.getHeight();
                                                matrix.postScale(sx, sy);
                                                headbmp = Bitmap
                                                        .createBitmap(
                                                                headbmp,
                                                                0,
                                                                0,
                                                                headbmp.getWidth(),
                                                                headbmp.getHeight(),
                                                                matrix, true);
                                            } else {
                                                Log.d("tag", "h264\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u041a\u00a7\u043f\u0457\u0405\u043f\u0457\u0405");
                                            }
                                            break;
                                        }
                                        // This layout has no height field; BitmapFactory takes the
                                        // size from the image data and returns null for bytes it
                                        // cannot decode.
                                        case 0x02: {
                                            width = 0;
                                            frameLen = 0;
                                            b_width = new byte[4];
                                            b_frameLen = new byte[4];
                                            fit.read(b_frameLen);
                                            fit.read(b_width);
                                            width = byteToInt(b_width);
                                            frameLen = byteToInt(b_frameLen);
                                            if (frameLen < 0 || frameLen > file.length()) {
                                                break;
                                            }
                                            frameBuf = new byte[frameLen];
                                            fit.read(frameBuf);
                                            headbmp = BitmapFactory
                                                    .decodeByteArray(frameBuf, 0,
                                                            frameBuf.length);
                                            // Scaled to the same square thumbSize as the H.264
                                            // case.
                                            if (headbmp != null) {
                                                Matrix matrix = new Matrix();
                                                float sx = (float) thumbSize
                                                        / headbmp.getWidth();
                                                float sy = (float) thumbSize
                                                        / headbmp.getHeight();
                                                matrix.postScale(sx, sy);
                                                headbmp = Bitmap
                                                        .createBitmap(
                                                                headbmp,
                                                                0,
                                                                0,
                                                                headbmp.getWidth(),
                                                                headbmp.getHeight(),
                                                                matrix, true);
                                            }
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.d("tag", "\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u041d\u0458\u0416\u00ac\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043c\u0456\u0408:" + ex.getMessage());

                                } finally {
                                    // Runs on every path, so the stream is closed whether decoding
                                    // succeeded, was skipped or threw.
                                    if (fit != null) {
                                        try {
                                            fit.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        mCursor.close();
                        // The bean is updated from the scan thread; message 1 then makes the
                        // adapter redraw this camera on the UI thread.
                        c.setBmp(headbmp);
                        c.setSum(sum);
                        handler.sendEmptyMessage(1);
                    }
                    // Sent after the last camera, before the database is closed.
                    handler.sendEmptyMessage(2);
                    dbUtil.close();
                }
            }
        }.start();
    }

    private void setListener() {
        bntPhone.setOnClickListener(this);
        bntRemote.setOnClickListener(this);
    }

    private void findView() {
        bntPhone = (Button) findViewById(R.id.picture_phone);
        bntRemote = (Button) findViewById(R.id.picture_remote);
        listView = (ListView) findViewById(R.id.piclistview);
    }

    @Override
    public void onClick(View v) {
        // Switches the adapter between mode 1 (phone) and mode 2 (remote) and swaps the pressed
        // backgrounds; onItemClick reads this mode to choose which page opens.
        switch (v.getId()) {
            case R.id.picture_phone:
                bntPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
                bntRemote.setBackgroundResource(R.drawable.checkright_normal);
                mAdapter.setMode(1);
                break;
            case R.id.picture_remote:
                bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
                bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
                mAdapter.setMode(2);
                break;
        }
        // Redraws for any click, including a view id not handled above.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Set before navigating so that returning from the opened page skips one rescan.
        isTab = false;
        // The position indexes the shared list directly, which relies on the adapter showing rows
        // in list order.
        CameraParamsBean cameraParams = arrayList.get(position);
        String did = cameraParams.getDid();
        String name = cameraParams.getName();
        String pwd = cameraParams.getPwd();
        String user = cameraParams.getUser();
        int cameraStatus = cameraParams.getStatus();
        int mode = mAdapter.getMode();
        Intent intent;
        switch (mode) {
            // Mode 1 opens the local list for this camera with its name and DID.
            case 1:
                intent = new Intent(this, LocalVideoListActivity.class);
                intent.putExtra("camera_name", name);
                intent.putExtra("cameraid", did);
                startActivity(intent);
                break;
            case 2:
                // Remote playback opens only when status is 2, the value the receiver stores from
                // the "pppp_status" extra; any other mode opens nothing.
                if (cameraStatus == 2) {
                    // PlayBackTFActivity asks the current device's card
                    SystemValue.nowDID = did;
                    intent = new Intent(this, PlayBackTFActivity.class);
                    intent.putExtra("camera_name", name);
                    intent.putExtra("cameraid", did);
                    intent.putExtra("camera_pwd", pwd);
                    intent.putExtra("camera_user", user);
                    startActivity(intent);
                } else {
                    // Nothing opens, so the next onResume rescans.
                    isTab = true;
                    showToast(R.string.remote_video_offline);
                }
                break;
        }
    }

    /**
     * Assembles a little-endian int from the first four bytes, for example {0x10, 0x02, 0, 0}
     * gives 0x0210 = 528. Masking each byte with 0xff stops negative bytes from sign-extending
     * into the higher bits. The array must hold at least 4 bytes.
     */
    public static int byteToInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16
                | (b[3] & 0xff) << 24;
    }

    /**
     * 接收摄像机状态变化及增删改摄像机的广播
     */
    private class MyStatusBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are checked one after the other, so each intent is handled by whichever
            // branch matches its action.
            if ("camera_status_change".equals(action)) {
                String cameraId = intent.getStringExtra("cameraid");
                // A missing status extra is passed to the adapter as -1.
                int status = intent.getIntExtra("pppp_status", -1);
                mAdapter.changeCameraStatus(cameraId, status);
                mAdapter.notifyDataSetChanged();
                Log.d("tag", "camera_status_change");
            }
            if ("del_add_modify_camera".equals(action)) {
                // Type 1 adds a camera, type 2 replaces the DID and name of the first camera whose
                // DID equals "olddid", and type 4 removes the first camera with this DID; type 0
                // (the default) and other values only redraw. None of these starts a rescan, so a
                // new camera has no thumbnail or count until the next scan.
                int type = intent.getIntExtra("type", 0);
                String cameraId = intent.getStringExtra("cameraid");
                switch (type) {
                    case 1:
                        String name = intent.getStringExtra("name");
                        CameraParamsBean camera = new CameraParamsBean();
                        camera.setDid(cameraId);
                        camera.setName(name);
                        arrayList.add(camera);
                        break;
                    case 2:
                        String olddid = intent.getStringExtra("olddid");
                        String name2 = intent.getStringExtra("name");
                        for (int i = 0, count = arrayList.size(); i < count; i++) {
                            CameraParamsBean c = arrayList.get(i);
                            if (olddid.equals(c.getDid())) {
                                c.setDid(cameraId);
                                c.setName(name2);
                                break;
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0, count = arrayList.size(); i < count; i++) {
                            CameraParamsBean c = arrayList.get(i);
                            if (cameraId.equals(c.getDid())) {
                                // Breaks right after removing, so the loop never uses the count it
                                // cached before the list shrank.
                                arrayList.remove(i);
                                break;
                            }
                        }
                        break;
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(broadcast);
        if (arrayList != null) {
            arrayList.clear();
            arrayList = null;
        }
    }

}
