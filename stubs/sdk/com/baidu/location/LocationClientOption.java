// Stand-in for the Baidu location SDK's LocationClientOption; a plain stand-in, not the vendor SDK.
// The stand-in client reads scanSpan (periodic delivery at >= 1000 ms), openGps (location type) and
// isNeedAddress (address or none); the other settings are accepted and dropped.
package com.baidu.location;

public final class LocationClientOption {
    private int scanSpan;
    private boolean isNeedAddress;
    private boolean openGps;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored: coordinates come back as supplied, whereas the SDK converts them into the named
     * system.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    boolean isNeedAddress() {
        return isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setProdName(String prodName) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    boolean isOpenGps() {
        return openGps;
    }
}
