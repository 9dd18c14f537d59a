/*
 * STAND-IN, not the real thing: the vendor's native P2P camera library (JNI) and the camera behind
 * it can't be had here, so this class takes their place with the members the app calls.
 * It reaches the app as the native library does: through the BridgeService instance that registers
 * itself with PPPPSetCallbackContext, whose CallBack_ methods it calls from its own threads.
 * The camera it simulates:
 *  - its pictures are the JPEG files in the folder named by the system property "camera.frames";
 *    connecting reports status 0, 1, then 2 (online) when that folder holds JPEGs, else 6 (not on line);
 *  - when it comes online it raises the alarms listed, as alarm types separated by commas, in the system
 *    property "camera.alarms" (none when unset);
 *  - the live stream delivers those JPEGs in name order, over and over, 5 a second, until stopped;
 *  - its TF card holds the files of the folder named by the system property "camera.tfcard";
 *  - users, Wi-Fi and date/time are kept per device and answered from what it was given
 *    (the login of StartPPPP is its first user until users are set; its clock is the host's until set).
 * H.264 decoding hands on to FFmpeg (org.bytedeco ffmpeg on the class path).
 */
package object.p2pipcam.nativecaller;

import android.graphics.BitmapFactory;

import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.javacpp.PointerPointer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_alloc;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_free;

public class NativeCaller {

    private static BridgeService bridge;
    // Per device: the running live stream, the users (3 pairs), Wi-Fi (ssid, pwd), clock {offset to the host's seconds, tz}
    private static final Map<String, Thread> streams = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String[]> users = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String[]> wifis = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, int[]> clocks = Collections.synchronizedMap(new HashMap<>());

    public static void PPPPInitial(String key) {
    }

    public static void PPPPNetworkDetect() {
    }

    public static void Init() {
    }

    public static void Free() {
        streams.clear();
    }

    public static void PPPPSetCallbackContext(Object context) {
        bridge = (BridgeService) context;
    }

    /** The camera's pictures, in name order; empty when the folder is unset or holds none. */
    private static File[] frames() {
        String dir = System.getProperty("camera.frames");
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /** Runs an answer on a thread of its own, as the native library answers, once BridgeService has registered. */
    private static void answer(Runnable r) {
        new Thread(() -> {
            try {
                while (bridge == null) Thread.sleep(50);
                r.run();
            } catch (InterruptedException e) {
            }
        }).start();
    }

    public static int StartPPPP(String did, String user, String pwd) {
        users.putIfAbsent(did, new String[]{user, pwd, "", "", "", ""});
        answer(() -> {
            try {
                bridge.CallBack_PPPPMsgNotifyData(did, 0, 0);
                Thread.sleep(100);
                bridge.CallBack_PPPPMsgNotifyData(did, 0, 1);
                Thread.sleep(100);
                int status = frames().length > 0 ? 2 : 6;
                bridge.CallBack_PPPPMsgNotifyData(did, 0, status);
                if (status == 2) {
                    for (String alarm : System.getProperty("camera.alarms", "").split(",")) {
                        if (!alarm.isBlank()) bridge.CallBack_AlarmNotify(did, Integer.parseInt(alarm.trim()));
                    }
                }
            } catch (InterruptedException e) {
            }
        });
        return 0;
    }

    public static int StopPPPP(String did) {
        streams.remove(did);
        return 0;
    }

    /**
     * Sends the camera's pictures, in name order and then again, 5 a second, as video data
     * (type 2: an image, frame type 1: a whole frame) until the stream is stopped.
     */
    public static synchronized int StartPPPPLivestream(String did, int stream) {
        if (streams.containsKey(did)) return 0;
        Thread t = new Thread(() -> {
            try {
                for (int n = 0; streams.get(did) == Thread.currentThread(); n++, Thread.sleep(200)) {
                    File[] files = frames();
                    if (files.length == 0) continue;
                    byte[] data = Files.readAllBytes(files[n % files.length].toPath());
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, o);
                    bridge.CallBack_VideoData(did, data, 2, data.length, o.outWidth, o.outHeight, 1);
                }
            } catch (Exception e) {
            }
        });
        streams.put(did, t);
        t.start();
        return 0;
    }

    public static int StopPPPPLivestream(String did) {
        streams.remove(did);
        return 0;
    }

    public static int PPPPCameraControl(String did, int param, int value) {
        return 0;
    }

    /** type 4: users, 5: Wi-Fi, 13: date and time; others are not kept. */
    public static int PPPPGetSystemParams(String did, int type) {
        String[] u = users.get(did), w = wifis.getOrDefault(did, new String[]{"", ""});
        int[] c = clocks.getOrDefault(did, new int[]{0, 0});
        answer(() -> {
            if (type == 4 && u != null) bridge.CallBack_UserParams(did, u[0], u[1], u[2], u[3], u[4], u[5]);
            if (type == 5) bridge.CallBack_WifiParams(did, w[0], w[1]);
            if (type == 13) bridge.CallBack_DatetimeParams(did, (int) (System.currentTimeMillis() / 1000) + c[0], c[1]);
        });
        return 0;
    }

    public static int PPPPUserSetting(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        users.put(did, new String[]{user1, pwd1, user2, pwd2, user3, pwd3});
        return 0;
    }

    public static int PPPPWifiSetting(String did, String ssid, String pwd) {
        wifis.put(did, new String[]{ssid, pwd});
        return 0;
    }

    /** now: unix seconds, tz: seconds east of UTC. The camera's clock runs on from now. */
    public static int PPPPDatetimeSetting(String did, int now, int tz) {
        clocks.put(did, new int[]{now - (int) (System.currentTimeMillis() / 1000), tz});
        return 0;
    }

    /** Answers with each file of the TF card, in name order. */
    public static int PPPPGetSDCardRecordFileList(String did) {
        String dir = System.getProperty("camera.tfcard");
        File[] files = dir == null ? null : new File(dir).listFiles(File::isFile);
        if (files == null) files = new File[0];
        Arrays.sort(files);
        File[] found = files;
        answer(() -> {
            for (int i = 0; i < found.length; i++) {
                bridge.CallBack_RecordFileSearchResult(did, found[i].getName(), (int) found[i].length(), found.length, i);
            }
        });
        return 0;
    }

    /**
     * Decodes one H.264 frame of len bytes from in with FFmpeg; out gets it as YUV420 planar
     * (Y, then U, then V) and wh its width and height. Returns the bytes written, or -1.
     */
    public static int DecodeH264Frame(byte[] in, int flag, byte[] out, int len, int[] wh) {
        AVCodec codec = avcodec_find_decoder(AV_CODEC_ID_H264);
        AVCodecContext ctx = avcodec_alloc_context3(codec);
        AVPacket pkt = av_packet_alloc();
        AVFrame frame = av_frame_alloc();
        int n = -1;
        if (avcodec_open2(ctx, codec, (PointerPointer) null) >= 0 && av_new_packet(pkt, len) >= 0) {
            pkt.data().put(in, 0, len);
            avcodec_send_packet(ctx, pkt);
            avcodec_send_packet(ctx, null);
            if (avcodec_receive_frame(ctx, frame) >= 0) {
                int w = frame.width(), h = frame.height();
                n = 0;
                for (int p = 0; p < 3; p++) {
                    int pw = p == 0 ? w : w / 2, ph = p == 0 ? h : h / 2;
                    for (int y = 0; y < ph; y++, n += pw) {
                        frame.data(p).position((long) y * frame.linesize(p)).get(out, n, pw);
                    }
                }
                wh[0] = w;
                wh[1] = h;
            }
        }
        av_frame_free(frame);
        av_packet_free(pkt);
        avcodec_free_context(ctx);
        return n;
    }

    /** YUV420 planar to RGB565, two bytes a pixel, low byte first (Bitmap.Config.RGB_565's order). */
    public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int w, int h) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = (j / 2) * (w / 2) + i / 2;
                int y = yuv[j * w + i] & 0xff, u = (yuv[w * h + c] & 0xff) - 128, v = (yuv[w * h + w * h / 4 + c] & 0xff) - 128;
                int r = Math.max(0, Math.min(255, y + (359 * v >> 8)));
                int g = Math.max(0, Math.min(255, y - (88 * u + 183 * v >> 8)));
                int b = Math.max(0, Math.min(255, y + (454 * u >> 8)));
                int px = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                rgb[2 * (j * w + i)] = (byte) px;
                rgb[2 * (j * w + i) + 1] = (byte) (px >> 8);
            }
        }
    }
}
