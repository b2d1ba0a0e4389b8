/*
 * Runs one UHF RFID reader as a process-wide singleton for a Flutter plugin. initPlugin stores the
 * channel, activity and context, loads two beep sounds, opens the reader and sets power to 20, and
 * reports whether opening worked. A single read can answer a MethodChannel Result or be pushed to
 * Dart through invokeMethod. A continuous read starts a background thread that drains the reader's
 * tag buffer and posts each tag as JSON to the EventSink on the UI thread, for as long as the
 * shared loopFlag stays true. cancel ends the stream, stops the loop and frees the reader.
 */
package com.selbenia.uhfplugin.zyy_uhf_plugin.rfid;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.selbenia.uhfplugin.zyy_uhf_plugin.R;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RfidScanner {

    /**
     * Method name used by invokeMethod for key-triggered reads, so the Dart side must handle this
     * exact name.
     */
    private static final String getRfidInfo_single = "getRfidInfo_single";
    public RFIDWithUHFUART mReader;
    private Activity activity;
    private Context context;
    /**
     * Volatile so that TagThread sees the false written from another thread by
     * getRfidInfo_loopEnd; without it the loop might never stop.
     */
    private volatile boolean loopFlag = false;
    private boolean initSuccess = false;
    private AudioManager am;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
    private float volumeRatio;
    private MethodChannel channel;
    EventChannel.EventSink eventSink;

    //单例
    private RfidScanner() {
    }

    public static RfidScanner getInstance() {
        return RfidScannerHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once across threads.
     */
    private static class RfidScannerHolder {
        private static final RfidScanner instance = new RfidScanner();
    }

    public boolean initPlugin(
            MethodChannel channel,
            Activity activity, Context context
    ) {
        this.activity = activity;
        this.context = context;
        this.channel = channel;
        // initSound reads context, so context must be assigned before this call.
        initSound();
        getMReader();
        // Needs the reader from the previous line; if creation failed, setPower returns false and
        // only logs.
        setPower(20);
        return initSuccess;
    }

    public void refreshEventSink(EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public void cancel(MethodChannel.Result result) {
        if (eventSink != null) {
            //停止接收
            eventSink.endOfStream();
        }
        // Stops the inventory while mReader is still set, before the reader is freed below.
        getRfidInfo_loopEnd();
        if (mReader != null) {
            //关闭读写器
            mReader.free();
            // Cleared so that the next init creates and opens the reader again.
            mReader = null;
        }
        result.success(true);
    }

    private void initSound() {
        if (soundPool != null) {
            soundPool.release();
        }
        // Up to 10 simultaneous streams; releasing the old pool first keeps a repeated initPlugin
        // from holding two pools.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        Log.d("RfidScanner", "initSound: " + context);
        // Keys 1 and 2 are the ids playSound accepts; other ids have no sound.
        soundMap.put(1, soundPool.load(context, R.raw.barcodebeep, 1));
        soundMap.put(2, soundPool.load(context, R.raw.serror, 1));
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 创建RFIDWithUHFUART实例
     */
    RFIDWithUHFUART getMReader() {
        // Creation runs once until cancel clears the reader. Later calls return the same reader,
        // and after a failure mReader may be non-null even though initSuccess is false.
        if (null == mReader) {
            try {
                mReader = RFIDWithUHFUART.getInstance();
                mReader.init();
                initSuccess = true;
            } catch (Exception e) {
                initSuccess = false;
                Log.e("getMReader", "getMReader: createError ", e);
            }
        }
        return mReader;
    }

    /**
     * 单次寻卡，结果通过 result 返回
     */
    public void getRfidInfo_single(MethodChannel.Result result) {
        UHFTAGInfo info = mReader.inventorySingleTag();
        // The Result is answered with null when no tag was read.
        if (info != null) {
            Log.i("getRfidInfo_single:", info.getRssi());
            result.success(formatResult(info.getEPC(), info.getRssi()));
        } else {
            result.success(null);
        }
    }

    /**
     * 格式化返回结果
     *
     * @Param id 标签
     * @Param intensity 强度
     * @Return JSONString
     */
    public String formatResult(String id, String intensity) {
        // formatResult("A1", "-60") yields {"id":"A1","intensity":"-60"}; if a put throws, the
        // partly filled object is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("intensity", intensity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 寻卡或单次
     *
     * @Description 响应方式为按键
     */
    public void getRfidInfo_single_keyDown() {
        // With no reader, or no tag found, nothing is sent to Dart.
        if (mReader == null) {
            return;
        }
        UHFTAGInfo info = mReader.inventorySingleTag();
        if (info != null) {
            channel.invokeMethod(getRfidInfo_single, formatResult(info.getEPC(), info.getRssi()));
        }
    }

    /**
     * 寻卡 循环
     */
    public void getRfidInfo_loopStart() {
        // If the inventory fails to start, no thread is created and stopInventory puts the reader
        // back to idle.
        if (mReader.startInventoryTag()) {
            loopFlag = true;
            new TagThread().start();
        } else {
            //启动盘点失败
            loopFlag = false;
            mReader.stopInventory();
        }
    }

    /**
     * 寻卡 停止
     */
    public void getRfidInfo_loopEnd() {
        // Only acts while a loop runs, so repeated calls, or cancel without a loop, skip
        // stopInventory.
        if (loopFlag) {
            loopFlag = false;
            mReader.stopInventory();
        }
    }

    /**
     * 声音
     */
    public void playSound(int id) {
        float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Current over max volume, both as float: 6 of 15 gives 0.4, used for the left and right
        // channels.
        volumeRatio = am.getStreamVolume(AudioManager.STREAM_MUSIC) / audioMaxVolume;

        try {
            //播放声音
            soundPool.play(soundMap.get(id), volumeRatio, volumeRatio, 1, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 子线程
     **/
    private class TagThread extends Thread {
        // The reader this loop started on; cancel may clear mReader while the loop ends.
        private final RFIDWithUHFUART reader = mReader;

        @Override
        public void run() {
            int run = 0;
            // Reads the volatile flag on each pass and ends after getRfidInfo_loopEnd clears it.
            while (loopFlag) {
                run++;
                // A null result means the buffer is empty, and the else branch then pauses.
                final UHFTAGInfo tag = reader.readTagFromBuffer();
                if (tag != null) {
                    //子线程更新UI方法
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads before Dart listens have no sink to go to and are dropped.
                            if (eventSink != null) {
                                eventSink.success(formatResult(tag.getEPC(), tag.getRssi()));
                            }
                        }
                    });
                } else {
                    try {
                        Log.i("TagThread", "sleep" + run);
                        // The 1 ms pause stops the loop from spinning on an empty buffer; an
                        // interrupt is only logged and the loop goes on.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int getPower() {
        return mReader.getPower();
    }

    public boolean setPower(int power) {
        // Fails without a reader, as when its creation threw.
        boolean ret = mReader != null && mReader.setPower(power);
        if (!ret) {
            //设置失败
            Log.e("RfidScanner", "setPower: fail");
        } else {
            Log.e("RfidScanner", "setPower: success");
            // Only reached when ret is true, so mReader is not null here.
            Log.e("RfidScanner", "getPower: " + getPower());
        }
        return ret;
    }
}
