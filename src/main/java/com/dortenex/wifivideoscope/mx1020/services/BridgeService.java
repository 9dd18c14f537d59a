/*
 * Routes events from the native P2P camera library to whichever screen listener is registered for
 * that kind of event. onCreate hands this instance to the library, and from then on the library
 * calls the CallBack_ methods, each of which forwards to a static listener. A listener field left
 * null means that event is dropped. Alarms are the exception: they are written to the database
 * whether or not any screen is listening.
 */
package com.dortenex.wifivideoscope.mx1020.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DatabaseUtil;

/**
 * Bridge between the native P2P library and the screens. The library calls the CallBack_ methods
 * of this instance from its own threads; each is handed on to the listener registered for it.
 */
public class BridgeService extends Service {

    /**
     * Static, so the process holds one listener of each kind; a later setter call replaces the
     * earlier listener, and passing null stops delivery.
     */
    private static IpcamClientInterface ipcamClientInterface;
    private static PlayInterface playInterface;
    private static WifiInterface wifiInterface;
    private static DateTimeInterface dateTimeInterface;
    private static PlayBackTFInterface playBackTFInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this instance as the target of the native callbacks, so nothing reaches the
        // CallBack_ methods before the service is created.
        NativeCaller.PPPPSetCallbackContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; screens reach it only through the
        // static setters.
        return null;
    }

    public static void setIpcamClientInterface(IpcamClientInterface i) {
        ipcamClientInterface = i;
    }

    public static IpcamClientInterface getIpcamClientInterface() {
        return ipcamClientInterface;
    }

    public static void setPlayInterface(PlayInterface i) {
        playInterface = i;
    }

    public static void setWifiInterface(WifiInterface i) {
        wifiInterface = i;
    }

    public static void setDateTimeInterface(DateTimeInterface i) {
        dateTimeInterface = i;
    }

    public static void setPlayBackTFInterface(PlayBackTFInterface i) {
        playBackTFInterface = i;
    }

    /**
     * type 0 is the connection status: param 0 connecting, 1 initializing, 2 online, 3 failed,
     * 4 disconnected, 5 invalid id, 6 not on line, 7 timeout. The live view gets it too.
     */
    public void CallBack_PPPPMsgNotifyData(String did, int type, int param) {
        // The same status goes first to the client listener and then to the live view, and either
        // may be missing.
        if (ipcamClientInterface != null) ipcamClientInterface.BSMsgNotifyData(did, type, param);
        if (playInterface != null) playInterface.BSMsgNotifyData(did, type, param);
    }

    public void CallBack_VideoData(String did, byte[] data, int type, int len, int width, int height, int frametype) {
        // Frames arriving while no live view is registered are discarded, not buffered.
        if (playInterface != null) playInterface.callBaceVideoData(did, data, type, len, width, height, frametype);
    }

    public void CallBack_VideNotify(int code) {
        if (playInterface != null) playInterface.callBackVideNotify(code);
    }

    public void CallBack_UserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        if (ipcamClientInterface != null) ipcamClientInterface.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
    }

    public void CallBack_WifiParams(String did, String ssid, String pwd) {
        if (wifiInterface != null) wifiInterface.callBackWifiParams(did, ssid, pwd);
    }

    /**
     * The time and time zone values are forwarded unchanged as reported.
     */
    public void CallBack_DatetimeParams(String did, int now, int tz) {
        if (dateTimeInterface != null) dateTimeInterface.callBackDatetimeParams(did, now, tz);
    }

    /**
     * Each search result arrives as a separate call, and count and index are passed on as the
     * library gives them.
     */
    public void CallBack_RecordFileSearchResult(String did, String filename, int size, int count, int index) {
        if (playBackTFInterface != null) playBackTFInterface.callBackRecordFileSearchResult(did, filename, size, count, index);
    }

    /**
     * Kept in the alarm log, as the camera reported it, for the alarm list.
     */
    public void CallBack_AlarmNotify(String did, int alarmtype) {
        // A fresh database handle is opened and closed for every alarm, on whatever thread the
        // library uses.
        DatabaseUtil db = new DatabaseUtil(this).open();
        // The alarm type is stored as decimal text, so 3 becomes "3". The time is when the alarm
        // was received, formatted in the device's default zone.
        db.insertAlarmLogToDB(did, String.valueOf(alarmtype), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        db.close();
    }

    /**
     * Of these methods, this class calls only BSMsgNotifyData and callBackUserParams.
     */
    public interface IpcamClientInterface {
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);
    }

    /**
     * Of these methods, this class calls only callBaceVideoData, callBackVideNotify and
     * BSMsgNotifyData.
     */
    public interface PlayInterface {
        void callBaceVideoData(String did, byte[] data, int type, int len, int width, int height, int frametype);

        void callBackH264Data(String did, byte[] frame, int len, int isIFrame);

        void callBackAudioData(byte[] data, int len);

        void callBackCameraParamNotify(String did, int p1, int p2, int p3, int p4, int p5, int p6, int p7);

        void callBackMessageNotify(String did, int type, int param);

        void callBackVideNotify(int code);

        void BSSnapshotNotify(String did, byte[] bImage, int len, int type);

        void BSMsgNotifyData(String did, int type, int param);
    }

    /**
     * Receives the camera's Wi-Fi name and password for the given device.
     */
    public interface WifiInterface {
        void callBackWifiParams(String did, String ssid, String pwd);
    }

    public interface DateTimeInterface {
        void callBackDatetimeParams(String did, int now, int tz);
    }

    public interface PlayBackTFInterface {
        void callBackRecordFileSearchResult(String did, String filename, int size, int count, int index);
    }
}
