package com.rscja.team.mtk.utility;

import com.rscja.team.qcom.i.DeviceLog;

/**
 * The MediaTek classes' logging, gated and written as DeviceLog does.
 */
public class LogUtility_mtk {

    public static void myLogDebug(String tag, String msg) {
        DeviceLog.logDebug(tag, msg);
    }

    public static void myLogInfo(String tag, String msg) {
        DeviceLog.logInfo(tag, msg);
    }

    /**
     * Asks DeviceLog on each call, so a change there shows at once.
     */
    public static boolean isDebug() {
        return DeviceLog.isEnabled();
    }
}
