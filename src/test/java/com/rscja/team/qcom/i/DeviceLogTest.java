/*
 * Robolectric tests of DeviceLog. File logging writes lines to the configured directory and file
 * until it is turned off. Logcat gets debug and info only after setEnabled(true), while errors go
 * there even when it is disabled, all under tags prefixed CW_API_.
 */
package com.rscja.team.qcom.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logsGoToTheConfiguredFileWhileFileLoggingIsOn() throws Exception {
        File dir = new File(folder.getRoot(), "logs");
        // The logs directory is not created by the test, so configuring the file must lead
        // DeviceLog to make it before the lines can be read back.
        DeviceLog.configureFile(true, dir.getPath(), "device.log");
        DeviceLog.logInfo("Scan", "first");
        DeviceLog.logError("Scan", "second");
        DeviceLog.setFileLogging(false);
        DeviceLog.logInfo("Scan", "third");
        List<String> lines = Files.readAllLines(new File(dir, "device.log").toPath());
        assertEquals(2, lines.size());
        // Each line ends with three spaces, the tag, ==> and the message; what comes before that
        // is not checked.
        assertTrue(lines.get(0), lines.get(0).endsWith("   Scan==>first"));
        assertTrue(lines.get(1), lines.get(1).endsWith("   Scan==>second"));
    }

    @Test
    public void logcatGetsInfoAndDebugOnlyWhenEnabled() {
        DeviceLog.logDebug("T", "hidden");
        DeviceLog.logError("T", "shown");
        DeviceLog.setEnabled(true);
        DeviceLog.logDebug("T", "now shown");
        // A 20-letter tag is cut: logcat gets CW_API_ plus the first 16 letters, ABCDEFGHIJKLMNOP,
        // for a tag of 23 characters.
        DeviceLog.logInfo("ABCDEFGHIJKLMNOPQRST", "long tag");
        DeviceLog.setEnabled(false);
        assertEquals(List.of("T==>shown", "T==>now shown"),
                ShadowLog.getLogsForTag("CW_API_T").stream().map(log -> log.msg).collect(Collectors.toList()));
        assertEquals(1, ShadowLog.getLogsForTag("CW_API_ABCDEFGHIJKLMNOP").size());
    }
}
