/*
 * Scales one signed 8-bit sample by a factor taken from in_vol, clamping the result to the byte
 * range. For example, in_vol 94 gives vol -4, a factor of 0.25, and sample 100 becomes 25.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.audioTrack;

import android.util.Log;

public class PcmUpHelper {
    public static Byte upPcm(byte in_buf, float in_vol) {
        float vol = in_vol - 98;
        Log.e("in_buf",in_buf+"");
        if (-98 < vol && vol < 0) {
            vol = (float)1 / (-1 * vol);
        } else if (0 <= vol && vol <= 1) {
            vol = 1;
        } else if (vol <= -98) {
            vol = 0;
        } else if (vol >= 2) {
            vol = 2;
        }
        // Clamping keeps large factors from wrapping around when the value is cast to byte.
        int temp = (int) (in_buf * vol);
        Log.e("temp",temp+"");
        if (temp > Byte.MAX_VALUE) {
            temp = Byte.MAX_VALUE;
        } else if (temp < Byte.MIN_VALUE) {
            temp = Byte.MIN_VALUE;
        }

        return new Byte((byte) temp);
    }
}
