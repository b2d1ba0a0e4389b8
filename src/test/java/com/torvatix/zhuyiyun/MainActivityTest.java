/*
 * Checks MainActivity's channels from the Dart side: plugin-channel methods, the PDA scan
 * broadcast, scan-service barcodes forwarded as events, and hard keys sent to Dart. JUnit makes a
 * new test instance for each test, so each test gets a fresh activity and Dart.
 */
package com.torvatix.zhuyiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String INFO = "com.selbenia.nativePluginChannel";
    private final Dart dart = new Dart();

    @Test
    public void jumpToFolderOpensThePickerOnThePath() {
        // Robolectric records the picker intent instead of starting it, so the next started
        // activity is the one this call opened.
        dart.call(INFO, "jumpToFolderChannel", Collections.singletonMap("path", "content://docs/Download"));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("content://docs/Download", picker.getDataString());
    }

    @Test
    public void flavorChannelIsTheManifestsChannel() {
        assertEquals("official", dart.call(INFO, "getFlavorChannel", null));
    }

    @Test
    public void downloadsDirectoryIsThePublicDownloads() {
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                dart.call(INFO, "getDownloadsDirectory", null));
    }

    @Test
    public void beginScanBroadcastsKeyScanDown() {
        dart.call("com.selbenia.PDAPluginChannel", "beginScan", null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so any sent earlier do not matter.
        assertEquals("hbyapi.intent.key_scan_down", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void scanServiceDataReachesDartAsEventUntilTheActivityIsDestroyed() {
        dart.listen("com.hongwaidemo.zcwl/android/event");
        // The receiver gets the broadcast only when the looper runs, hence the idle before the
        // check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.qs.scancode").putExtra("data", "6901234567892"));
        Dart.idle();
        assertEquals(Collections.singletonList("6901234567892"), dart.events);

        // Destroying the activity destroys its engine, which detaches the plugins: the event
        // stream ends, and the UHF channel then answers notImplemented.
        dart.controller.pause().stop().destroy();
        assertEquals(Arrays.asList("6901234567892", "endOfStream"), dart.events);
        assertEquals("notImplemented", dart.call("zyy_uhf_plugin", "getRfidInfo_Power", null));
    }

    @Test
    public void keyDownReachesDartWithCodeAndRepeatCount() throws Exception {
        // Down and event time 0, ACTION_DOWN, code 293, repeat 2; the logged argument text is
        // parsed as JSON to read both fields by name.
        dart.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 293, 2));
        String call = dart.calls.get(0);
        assertTrue(call.startsWith("onHardKeyDown "));
        JSONObject arguments = new JSONObject(call.substring("onHardKeyDown ".length()));
        assertEquals(293, arguments.getInt("keyCode"));
        assertEquals(2, arguments.getInt("eventRepeatCount"));
    }
}
