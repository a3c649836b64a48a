/*
 * Holds barcode scan results together with the width and height of the scanned bitmap. The result
 * array is guarded by the object's lock and copied on both set and get, while the dimension fields
 * are plain unsynchronized values.
 */
package com.huawei.gallery.barcode;

public class BarcodeScanResultItem {
    private Object[] barcodeScanResults;
    private int bitmapHeight;
    private int bitmapWidth;

    public synchronized Object[] getBarcodeScanResult() {
        if (this.barcodeScanResults == null) {
            return new Object[0];
        }
        if (this.barcodeScanResults.length == 0) {
            return new Object[0];
        }
        Object[] value = new Object[this.barcodeScanResults.length];
        System.arraycopy(this.barcodeScanResults, 0, value, 0, this.barcodeScanResults.length);
        return value;
    }

    /**
     * A null argument is ignored, so the previously stored results stay in place; the copy is
     * shallow, sharing the element objects.
     */
    public synchronized void setBarcodeScanResult(Object[] barcodeScanResult) {
        if (barcodeScanResult == null) {
            return;
        }
        Object[] value = new Object[barcodeScanResult.length];
        System.arraycopy(barcodeScanResult, 0, value, 0, barcodeScanResult.length);
        this.barcodeScanResults = value;
    }

    public int getBitmapWidth() {
        return this.bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return this.bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }
}
