/*
 * Robolectric tests of the 2D barcode decoders: Barcode2D on each hardware, the keyboard
 * emulator's broadcasts to and from the scanner app, the MediaTek factory's pick per scan engine
 * maker, and the CW soft decoder. The tests share one decode engine from DecoderFactory, whose
 * shown barcode stands for what the scanner sees, and collect decode callbacks in results. Static
 * and process-wide settings that tests change are put back after each test.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.cwq.decodeapi.Decoder;
import com.rscja.cwq.decodeapi.DecoderFactory;
import com.rscja.cwq.decodeapi.SymbologyInfo;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.team.qcom.keyboard.KeyboardEmulatorDecoder;
import com.selbenia.uhfplugin.zyy_uhf_plugin.barcode.Barcode2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDecoderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Decoder engine = DecoderFactory.getInstance().getBarcodeDecoder();
    private final List<BarcodeEntity> results = new ArrayList<>();

    /**
     * Undoes what outlives a test: the static emulator flag that the factory test turns off, the
     * manufacturer system property, and the barcode the engine shows. Later tests then start from
     * the keyboard emulator and an engine with no barcode.
     */
    @After
    public void putBack() {
        KeyboardEmulator2DDecoder_mtk.setEnable(true);
        System.clearProperty("scan.engine.manufacturer");
        engine.showBarcode(null);
    }

    /**
     * Action of the newest broadcast the app sent; with none sent yet the index would be -1 and
     * the get throws.
     */
    private String lastSentAction() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /** The scanner app's results: new and old extras, each once decoded and once cancelled. */
    private void scannerAppSendsResults() {
        // Only the first and third broadcasts are decoded results, so the expected barcodes are A1
        // and B2, never X or Y.
        app.sendBroadcast(new Intent("com.scanner.broadcast").putExtra("resultStatus", "ok").putExtra("barcodeResultCode", 1).putExtra("barcodeStringData", "A1"));
        app.sendBroadcast(new Intent("com.scanner.broadcast").putExtra("resultStatus", "cancel").putExtra("barcodeStringData", "X"));
        app.sendBroadcast(new Intent("com.scanner.broadcast").putExtra("data", "B2"));
        app.sendBroadcast(new Intent("com.scanner.broadcast").putExtra("data", "Y").putExtra("SCAN_STATE", "cancel"));
        // Broadcasts reach the registered receivers only when the main looper runs its queued
        // work, so results are checked after this.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void barcode2DDecodesThroughTheKeyboardEmulatorOnEachPlatform() {
        // Any hardware name but qcom makes Barcode2D ask the MediaTek factory, so both branches
        // must send the same scanner app actions and give the same barcodes.
        for (String hardware : new String[] {"mt6765", "qcom"}) {
            ShadowBuild.setHardware(hardware);
            List<String> barcodes = new ArrayList<>();
            Barcode2D.getInstance().open(app, barcodes::add);
            Barcode2D.getInstance().startScan(app);
            assertEquals("com.rscja.scanner.action.START_SCAN", lastSentAction());
            scannerAppSendsResults();
            assertEquals(hardware, Arrays.asList("A1", "B2"), barcodes);
            // Only on qcom does Barcode2D open KeyboardEmulatorDecoder; on the other hardware the
            // factory's decoder is opened and that singleton stays closed.
            assertEquals(hardware.equals("qcom"), KeyboardEmulatorDecoder.getInstance().isOpen());
            Barcode2D.getInstance().close(app);
            assertEquals("com.rscja.scanner.action.DISABLE_FUNCTION", lastSentAction());
        }
    }

    @Test
    public void keyboardEmulatorOpenConfiguresTheScannerApp() {
        KeyboardEmulator2DDecoder_mtk decoder = KeyboardEmulator2DDecoder_mtk.getInstance();
        assertTrue(decoder.open(app));
        // Open sends several broadcasts. The one ending in SET_SCAN_RESULT_BROADCAST tells the
        // scanner app to report results on com.scanner.broadcast with the barcode under the extra
        // named data, the form that scannerAppSendsResults uses.
        Intent resultBroadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("SET_SCAN_RESULT_BROADCAST")).findFirst().get();
        assertEquals("com.scanner.broadcast", resultBroadcast.getStringExtra("action"));
        assertEquals("data", resultBroadcast.getStringExtra("data"));
        assertTrue(decoder.isOpen());
        decoder.close();
        assertFalse(decoder.isOpen());
    }

    @Test
    public void lastDecodeImageReachesTheCallback() {
        KeyboardEmulatorDecoder decoder = KeyboardEmulatorDecoder.getInstance();
        decoder.open(app);
        List<byte[]> images = new ArrayList<>();
        decoder.getLastDecImage(images::add);
        assertEquals("com.rscja.scanner.action.LAST_DEC_IMAGE_REQUEST", lastSentAction());
        // The image request is answered by a broadcast on ACTION_GET_LAST_DEC_IMAGE with the bytes
        // under IMAGE_DATA_EXTRA. The callback gets them once the looper is idled.
        app.sendBroadcast(new Intent(KeyboardEmulatorDecoder.ACTION_GET_LAST_DEC_IMAGE).putExtra(KeyboardEmulatorDecoder.IMAGE_DATA_EXTRA, new byte[] {1, 2, 3}));
        ShadowLooper.idleMainLooper();
        decoder.close();
        assertArrayEquals(new byte[] {1, 2, 3}, images.get(0));
    }

    @Test
    public void factoryGivesADecoderThatDecodesForEachScanEngine() {
        // With the emulator enabled and no manufacturer property set, the factory gives the
        // keyboard emulator singleton.
        assertSame(KeyboardEmulator2DDecoder_mtk.getInstance(), Barcode2DFactory_mtk.getInstance().getBarcodeDecoder());
        // With the emulator off, the factory chooses by the scan.engine.manufacturer system
        // property.
        KeyboardEmulator2DDecoder_mtk.setEnable(false);
        Set<Class<?>> decoders = new HashSet<>();
        // Names are matched as written here. The set of decoder classes must reach seven, so no
        // two names share a class.
        for (String manufacturer : new String[] {"Zebra", "HONYWELL", "COASIA", "IDATA", "NEWLAND", "MOBYDATA", "CHAINWAY"}) {
            System.setProperty("scan.engine.manufacturer", manufacturer);
            BarcodeDecoder decoder = Barcode2DFactory_mtk.getInstance().getBarcodeDecoder();
            decoders.add(decoder.getClass());
            results.clear();
            decoder.setDecodeCallback(results::add);
            assertTrue(decoder.open(app));
            // The barcode is shown before startScan, so one scan call decodes it and gives the
            // callback a result with code 1.
            engine.showBarcode("code " + manufacturer);
            assertTrue(decoder.startScan());
            decoder.close();
            assertEquals(manufacturer, "code " + manufacturer, results.get(0).getBarcodeData());
            assertEquals(1, results.get(0).getResultCode());
        }
        assertEquals(7, decoders.size());
    }

    @Test
    public void cwDecoderScansHandsFreeAndBlinksOnSuccess() {
        CW2DSoftDecoder_mtk decoder = CW2DSoftDecoder_mtk.getInstance();
        decoder.setDecodeCallback(results::add);
        assertTrue(decoder.open(app));
        int blinks = ScanLedManage_mtk.getInstance().getScanLed().getBlinkCount();
        // The timeout is set in seconds: with no barcode shown, the scan ends with result code 0
        // and a decode time of 3000, so 3 becomes 3000 ms.
        decoder.setTimeOut(3);
        decoder.startScan();
        assertEquals(0, results.get(0).getResultCode());
        assertEquals(3000, results.get(0).getDecodeTime());
        // In hands-free mode showing a barcode is enough. The result arrives without another
        // startScan, and the scan LED's blink count rises by one for that success.
        assertTrue(decoder.startHandsFree());
        engine.showBarcode("4006381333931");
        assertEquals("4006381333931", results.get(1).getBarcodeData());
        assertEquals(blinks + 1, ScanLedManage_mtk.getInstance().getScanLed().getBlinkCount());
        // A numeric parameter set to 1 reads back as 1.
        assertTrue(decoder.setParameter(7, 1));
        assertEquals(1, decoder.getNumParameter(7));
        // The image callback's answer is turned into result code 9 for null or 8 otherwise so it
        // can be checked in results. The expected 9 means the decoder handed over null.
        decoder.getLastDecImage(image -> results.add(new BarcodeEntity(image == null ? 9 : 8, 0)));
        assertEquals(9, results.get(2).getResultCode());
        decoder.stopHandsFree();
        decoder.close();
        assertFalse(decoder.isOpen());
    }

    @Test
    public void cwResultCodesOtherThanSuccessKeepOnlyTheDecodeTime() {
        CW2DSoftDecoder_mtk decoder = CW2DSoftDecoder_mtk.getInstance();
        decoder.setDecodeCallback(results::add);
        decoder.open(app);
        // Reports result code -1 and then 5, each with data "partial" and decode time 9. -1 is
        // passed on as it is, while 5 becomes -2 with the barcode data dropped and only the decode
        // time kept.
        for (int code : new int[] {-1, 5}) {
            engine.report(new SymbologyInfo(code, "partial", 9));
        }
        decoder.close();
        assertEquals(-1, results.get(0).getResultCode());
        assertEquals(-2, results.get(1).getResultCode());
        assertNull(results.get(1).getBarcodeData());
        assertEquals(9, results.get(1).getDecodeTime());
    }
}
