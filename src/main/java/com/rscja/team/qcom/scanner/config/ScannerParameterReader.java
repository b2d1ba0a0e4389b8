/*
 * Reads a flat XML parameter file kept under the external storage directory and turns it into a
 * ScannerParameterEntity. readXmlMap pulls each element other than root into a map from tag name
 * to text. loadParameterEntity then scans that map for the release-scan-key entry, the only value
 * it copies into the entity. A missing, unreadable or empty file, or one without that entry, makes
 * getScannerParameter return null, so callers must check for it.
 */
package com.rscja.team.qcom.scanner.config;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.team.qcom.i.DeviceLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Read the parameter configuration items of the built-in scanning software of the device
 */
public class ScannerParameterReader {

    /**
     * Tag names expected in the XML file. Of these constants, only RELEASE_SCAN_KEY_STOP_SCAN is
     * looked up in this class; the rest are only declared here.
     */
    public final static String CO_ASIA_MIRROR = "CoAsiaMirror";
    public final static String BARCODE_CONTINUOUS_SCAN_MODE = "BarcodeContinuousScanMode";
    public final static String INTERCEPT_SCAN_KEY = "InterceptScanKey";
    public final static String RFID_LF_LAST_4_BYTES = "RFID_LF_Last4Bytes";
    public final static String BARCODE_NOT_REPEAT = "BarcodeNotRepeat";
    public final static String SCANNER_DEBUG = "Scanner_Debug";
    public final static String BARCODE_FORMAT = "BarcodeFormat";
    public final static String RFID_FORMAT = "RFIDFormat";
    public final static String SUCCESS_SOUND = "SuccessSound";
    public final static String VIBRATE = "Vibrate";
    public final static String GS1_PARSING = "GS1Parsing";
    public final static String BARCODE_CONTINUOUS_SCAN = "BarcodeContinuousScan";
    public final static String UHF_CONTINUOUS = "UHFContinuous";
    public final static String SCAN_AUXILIARY_LIGHT = "ScanAuxiliaryLight";
    public final static String BARCODE_CONTINUOUS_SCAN_TIME_OUT = "BarcodeContinuousScanTimeOut";
    public final static String UHF_CONTINUOUS_SCAN_TIME_OUT = "UHFContinuousScanTimeOut";
    public final static String BARCODE_CONTINUOUS_SCAN_INTERVAL_TIME = "BarcodeContinuousScanIntervalTime";
    public final static String UHF_CONTINUOUS_SCAN_INTERVAL_TIME = "UHFContinuousScanIntervalTime";
    public final static String ILLUMINATION_POWER_LEVEL = "IlluminationPowerLevel";
    public final static String ENTER = "Enter";
    public final static String TAB = "Tab";
    public final static String SPACE = "Space";

    public final static String RELEASE_SCAN_KEY_STOP_SCAN = "ReleaseScanKeySotpScan";

    public final static String OUTPUT_MODE = "OutputMode";
    public final static String SCANNER_FIRST_INIT = "Scanner_FirstInit";
    public final static String SCANNER_FIRST_SET_SCAN_P = "Scanner_FirstSetScanP";
    public final static String SCAN_FAILURE_SOUND = "ScanFailureSound";
    public final static String SCANNER_SORT = "Scanner_Sort";
    public final static String SCAN_FAILURE_BROADCAST = "ScanFailureBroadcast";
    public final static String SCAN_TIME_OUT = "ScanTimeOut";

    /**
     * Computed when the reader is constructed, so it reflects the external storage directory at
     * that moment.
     */
    private final String keyFilePath = Environment.getExternalStorageDirectory() + File.separator + "Scanner" + File.separator + "data" + File.separator + "KeyboardHelperParam.xml";
    String logTag = "ScannerParameterUtility";

    /**
     * Obtain the Scanner's parameters
     */
    public ScannerParameterEntity getScannerParameter(Context mContext) {
        return loadParameterEntity(mContext);
    }

    /**
     * Returns as soon as the release-scan-key entry is found, so the entity carries only that one
     * setting. Entries visited before it are only logged, and HashMap iteration order is
     * unspecified, so which ones get logged varies.
     */
    private ScannerParameterEntity loadParameterEntity(Context mContext) {
        HashMap<String, String> map = readXmlMap(keyFilePath);
        if (map != null && map.size() != 0) {
            ScannerParameterEntity parameterEntity = new ScannerParameterEntity();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                DeviceLog.logDebug(logTag, String.format("setSettingParameterFromRecord key=%s,val=%s", key, val));
                if (key.equals(RELEASE_SCAN_KEY_STOP_SCAN)) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                    // "yes" or an empty element all give false.
                    parameterEntity.setReleaseScanKeyOnStopScan(Boolean.parseBoolean(val));
                    return parameterEntity;
                }
            }
        }
        // Reached when the file is absent, failed to parse, had no non-root elements, or lacked
        // the release-scan-key entry.
        return null;
    }

    /**
     * Synchronized on the reader, so concurrent calls on one instance read the file one at a time.
     * Returns null rather than throwing, both for a missing file and on any failure.
     */
    private synchronized HashMap<String, String> readXmlMap(String path) {
        FileInputStream inFile = null;
        try {
            File file = new File(path);

            if (!file.exists()) {
                DeviceLog.logDebug(logTag, "getXMLData xml路径不存在　path=" + path);
                return null;
            }

            // Closed below on every path, including the exception path.
            inFile = new FileInputStream(file);

            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inFile, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            HashMap<String, String> map = null;
            String key = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The map is created on START_DOCUMENT, the first event the parser
                        // reports. If that event never came, map would stay null and entries would
                        // be dropped by the check below.
                        map = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        key = xmlPullParser.getName();
                        // Every element except root becomes a key/value pair and nesting is not
                        // tracked, so <root><Vibrate>true</Vibrate></root> yields {Vibrate=true}.
                        // nextText throws if an element holds child elements, which ends the whole
                        // read with null through the catch.
                        if (!key.equals("root")) {
                            String val = xmlPullParser.nextText();
                            if (map != null)
                                map.put(key, val);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }

            return map;
        } catch (Exception e) {
            // Any parse or I/O error is logged and falls through to return null; no partial map is
            // returned.
            DeviceLog.logDebug(logTag, "-------getXMLData()------excepion=" + e.getMessage());
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }
}
