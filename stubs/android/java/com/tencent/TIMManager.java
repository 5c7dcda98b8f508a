// Stand-in for Tencent TIM's TIMManager: no IM service; records the calls made.
package com.tencent;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private boolean beaconReportDisabled;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void disableBeaconReport() {
        beaconReportDisabled = true;
    }

    public boolean isBeaconReportDisabled() {
        return beaconReportDisabled;
    }
}
