/*
 * Scales a 16-bit sample using the same in_vol mapping as PcmUpHelper, except that vol 2 or more
 * gives a factor of 40. The result is clamped to the range -32768 to 32767.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.utils;

public class PcmUtil {
    public static float pcmAdjust(int in_buf, int in_vol) {
        float vol = in_vol - 98;

        if (-98 < vol && vol < 0) {
            vol = (float)1 / (-1 * vol);
        } else if (0 <= vol && vol <= 1) {
            vol = 1;
        } else if (vol <= -98) {
            vol = 0;
        } else if (vol >= 2) {
            vol = 40;
        }
        float tmp = in_buf * vol;

        if (tmp > 32767) {
            tmp = 32767;
        } else if (tmp < -32768) {
            tmp = -32768;
        }
        return tmp;
    }
}
