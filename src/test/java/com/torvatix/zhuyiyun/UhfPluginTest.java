package com.torvatix.zhuyiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.selbenia.uhfplugin.zyy_uhf_plugin.R;
import com.selbenia.uhfplugin.zyy_uhf_plugin.rfid.RfidScanner;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UhfPluginTest {
    private static final String UHF = "zyy_uhf_plugin";
    /**
     * The second argument, the RSSI text, reaches Dart unchanged as intensity.
     */
    private static final UHFTAGInfo TAG1 = new UHFTAGInfo("E2801160600002084D5B2D31", "-52.3");
    private static final UHFTAGInfo TAG2 = new UHFTAGInfo("3034257BF7194E4000000001", "-61.0");
    private static final String JSON1 = "{\"id\":\"E2801160600002084D5B2D31\",\"intensity\":\"-52.3\"}";
    private static final String JSON2 = "{\"id\":\"3034257BF7194E4000000001\",\"intensity\":\"-61.0\"}";
    private final RFIDWithUHFUART module = RFIDWithUHFUART.getInstance();
    private Dart dart;

    @Before
    public void start() {
        // RfidScanner creates its reader once; each test opens the module anew.
        RfidScanner.getInstance().mReader = null;
        // The singleton would otherwise still hold the event sink from an earlier test.
        RfidScanner.getInstance().refreshEventSink(null);
        // free stops any inventory left running, empties its buffer and closes the module;
        // setTagsInField with no arguments empties the field.
        module.free();
        module.setTagsInField();
        dart = new Dart();
    }

    private void init() {
        assertEquals(true, dart.call(UHF, "getRfidInfo_init", null));
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), running the looper each time, because loop
     * reads reach it while the test sleeps. It stops early once count events are in; otherwise the
     * caller's assertion shows what arrived.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 300 && dart.events.size() < count; i++) {
            Thread.sleep(10);
            Dart.idle();
        }
    }

    @Test
    public void initOpensTheModuleAtPower20AndPowerIsSet() {
        init();
        assertEquals(20, dart.call(UHF, "getRfidInfo_Power", null));
        assertEquals(true, dart.call(UHF, "setRfidInfo_Power", 25));
        assertEquals(25, dart.call(UHF, "getRfidInfo_Power", null));
    }

    @Test
    public void singleReadAnswersTheFirstTagOrNull() {
        init();
        // With an empty field the module reads null, and that is the reply.
        assertNull(dart.call(UHF, "getRfidInfo_single", null));
        module.setTagsInField(TAG1, TAG2);
        // With two tags only the first, TAG1, is read.
        assertEquals(JSON1, dart.call(UHF, "getRfidInfo_single", null));
    }

    @Test
    public void loopStreamsEachTagUntilLoopEnd() throws Exception {
        init();
        module.setTagsInField(TAG1);
        dart.call(UHF, "getRfidInfo_loopStart", 30);
        // Waits up to about 3 s for the running loop to post its first task to the main looper.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // A read before Dart listens is dropped.
        Dart.idle();
        dart.listen("zyy_uhf_plugin_stream");
        // Placing tags while the inventory runs buffers both again, which gives the expected JSON1
        // and JSON2 events.
        module.setTagsInField(TAG1, TAG2);
        awaitEvents(2);
        // loopStart's argument, 30, became the module's power.
        assertEquals(30, module.getPower());
        dart.call(UHF, "getRfidInfo_loopEnd", null);
        dart.call(UHF, "getRfidInfo_loopEnd", null);
        module.setTagsInField(TAG2);
        // After loopEnd, TAG2 must not arrive: this waits the full time-out for a third event, and
        // the list still holds two.
        awaitEvents(3);
        assertEquals(Arrays.asList(JSON1, JSON2), dart.events);
    }

    @Test
    public void refusedLoopStartStopsTheInventory() throws Exception {
        init();
        dart.listen("zyy_uhf_plugin_stream");
        dart.call(UHF, "getRfidInfo_loopStart", 30);
        // The module refuses this second start because an inventory is running; the refusal stops
        // the inventory, so TAG1 placed next is never buffered.
        dart.call(UHF, "getRfidInfo_loopStart", 30);
        module.setTagsInField(TAG1);
        awaitEvents(1);
        assertTrue(dart.events.isEmpty());
        // A true result shows that no inventory was left running.
        assertTrue(module.startInventoryTag());
    }

    @Test
    public void cancelEndsTheStreamAndFreesTheModuleUntilInitOpensItAgain() {
        init();
        dart.listen("zyy_uhf_plugin_stream");
        dart.call(UHF, "getRfidInfo_loopStart", 30);
        assertEquals(true, dart.call(UHF, "getRfidInfo_cancel", null));
        assertEquals(Arrays.asList("endOfStream"), dart.events);
        assertEquals(-1, module.getPower());
        init();
        assertEquals(20, dart.call(UHF, "getRfidInfo_Power", null));
    }

    @Test
    public void keyDownReadsOneTagToDartOnceTheModuleIsOpen() {
        module.setTagsInField(TAG2);
        // This press comes before init, while the module is closed, and must log no call; only the
        // second press reads TAG2.
        dart.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        init();
        dart.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        assertEquals(1, dart.calls.stream().filter(call -> call.startsWith("getRfidInfo_single ")).count());
        assertTrue(dart.calls.contains("getRfidInfo_single " + JSON2));
    }

    @Test
    public void playSoundPlaysTheLoadedSounds() {
        init();
        // soundPool is private, so it is read by reflection; Robolectric's shadow records which
        // resources were played: 1 plays barcodebeep, 2 plays serror.
        SoundPool sounds = ReflectionHelpers.getField(RfidScanner.getInstance(), "soundPool");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.barcodebeep));
        RfidScanner.getInstance().playSound(1);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.barcodebeep));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.serror));
        RfidScanner.getInstance().playSound(2);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.serror));
    }

    @Test
    public void decodedBarcodeReachesDartAsGetBarcodeResult() {
        dart.call(UHF, "getBarcode_open", null);
        dart.call(UHF, "getBarcode_startScan", null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.rscja.scanner.action.START_SCAN", sent.get(sent.size() - 1).getAction());
        // The result broadcast carries the barcode under data; once the looper delivers it, Dart
        // gets exactly one getBarcode_result call and nothing else.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.scanner.broadcast").putExtra("data", "6901234567892"));
        Dart.idle();
        dart.call(UHF, "getBarcode_close", null);
        assertEquals(Arrays.asList("getBarcode_result 6901234567892"), dart.calls);
    }
}
