/*
 * Robolectric tests of ScannerProxy, checked through its broadcasts to the scanner app. They cover
 * settings and scans sent as intents, the choice between the legacy and 7.0 interfaces, settings
 * sent only to 7.0, the UHF work state, and scanner parameters read from the scanner app's XML
 * file.
 */
package com.rscja.team.qcom.scanner.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.ScannerParameterEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent lastSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** A proxy made as on a device below API 28, where the legacy interface comes first. */
    private static ScannerProxy proxyBelowApi28() {
        // SDK_INT is 27 only while the constructor runs and is put back in finally. The proxy's
        // interface choice sees a device below 28, and later code sees the real value.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            // Each call builds a new proxy, unlike getInstance, so the version setting written
            // just before it takes effect.
            return ReflectionHelpers.callConstructor(ScannerProxy.class);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void barcodeUtilitySettingsReachTheScannerApp() {
        // Each BarcodeUtility setting becomes an intent under com.rscja.scanner.action. addressed
        // to the com.rscja.scanner package, with the value as an extra.
        BarcodeUtility.getInstance().setPrefix(app, "P-");
        assertEquals("com.rscja.scanner.action.SET_PREFIX", lastSent().getAction());
        assertEquals("com.rscja.scanner", lastSent().getPackage());
        assertEquals("P-", lastSent().getStringExtra("prefix"));
        BarcodeUtility.getInstance().startScan(app, BarcodeUtility.ModuleType.BARCODE_2D);
        assertEquals("com.rscja.scanner.action.START_SCAN", lastSent().getAction());
        // The module type travels as its int value in the scanfunc extra.
        assertEquals(BarcodeUtility.ModuleType.BARCODE_2D.getValue(), lastSent().getIntExtra("scanfunc", -1));
    }

    @Test
    public void scannerAppVersionPicksTheInterface() {
        // Of these versions only 7.1.3 selects the 7.0 interface. A missing version, 6.9, and v7.0
        // with its leading v all keep the android.intent.action. names.
        for (String version : new String[] {null, "6.9", "v7.0", "7.1.3"}) {
            Settings.System.putString(app.getContentResolver(), "Scanner_versionName", version);
            ScannerProxy proxy = proxyBelowApi28();
            proxy.setSuffix(app, "S");
            boolean is70 = "7.1.3".equals(version);
            assertEquals(version, is70 ? "com.rscja.scanner.action.SET_SUFFIX" : "android.intent.action.SET_SUFFIX", lastSent().getAction());
            assertEquals("S", lastSent().getStringExtra("suffix"));
        }
        ScannerProxy.getInstance().setSuffix(app, "S");
        assertEquals("com.rscja.scanner.action.SET_SUFFIX", lastSent().getAction());
    }

    @Test
    public void settingsFor70OnlyGoTo70EvenOnTheLegacyInterface() {
        ScannerProxy proxy = proxyBelowApi28();
        // setUHFMode and enableBlockScankey go out under 7.0 names even from a proxy on the legacy
        // interface, while setScanKey keeps the legacy name.
        proxy.setUHFMode(app, 2);
        assertEquals("com.rscja.scanner.action.SET_UHF_MODE", lastSent().getAction());
        assertEquals(2, lastSent().getIntExtra("mode", -1));
        proxy.setScanKey(app, 1, new int[] {293, 139});
        assertEquals("android.intent.action.SET_SCAN_KEY", lastSent().getAction());
        proxy.enableBlockScankey(app, true);
        assertEquals("com.rscja.scanner.action.ENABLE_BLOCK_SCANKEY", lastSent().getAction());
        assertTrue(lastSent().getBooleanExtra("enable", false));
    }

    @Test
    public void uhfWorkStateFollowsTheScannerApp() {
        // A sticky broadcast stays stored, so isUhfWorking can read the state at once, though it
        // was sent before any query.
        app.sendStickyBroadcast(new Intent("com.rscja.scanner.action.UHF_WORK_STATE").putExtra("working", true));
        ScannerProxy proxy = ScannerProxy.getInstance();
        assertTrue(proxy.isUhfWorking(app));
        List<Boolean> told = new ArrayList<>();
        // The listener gets later changes. Once the idled looper delivers the false broadcast,
        // both the query and the listener show false.
        proxy.setOnUhfWorkStateListener(app, told::add);
        app.sendBroadcast(new Intent("com.rscja.scanner.action.UHF_WORK_STATE").putExtra("working", false));
        ShadowLooper.idleMainLooper();
        assertFalse(proxy.isUhfWorking(app));
        assertEquals(Boolean.FALSE, told.get(told.size() - 1));
    }

    @Test
    public void scannerParameterIsReadFromTheScannerAppsXml() throws Exception {
        File xml = new File(Environment.getExternalStorageDirectory(), "Scanner/data/KeyboardHelperParam.xml");
        // With no file, the read gives null.
        assertNull(ScannerProxy.getInstance().getScannerParameter(app));
        xml.getParentFile().mkdirs();
        Files.write(xml.toPath(), "<root><Enter>true</Enter></root>".getBytes());
        // A file with only Enter set to true still gives null.
        assertNull(ScannerProxy.getInstance().getScannerParameter(app));
        Files.write(xml.toPath(), "<root><Enter>false</Enter><ReleaseScanKeySotpScan>TRUE</ReleaseScanKeySotpScan></root>".getBytes());
        // The element is matched under the name ReleaseScanKeySotpScan, and upper-case TRUE reads
        // as true.
        ScannerParameterEntity parameters = ScannerProxy.getInstance().getScannerParameter(app);
        assertTrue(parameters.isReleaseScanKeyOnStopScan());
        // Each read closes the file again: the process's open descriptors do not grow with reads.
        int open = new File("/proc/self/fd").list().length;
        // Twenty more reads must leave fewer than ten extra descriptors open.
        for (int i = 0; i < 20; i++) {
            ScannerProxy.getInstance().getScannerParameter(app);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
