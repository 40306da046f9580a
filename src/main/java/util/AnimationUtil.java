/*
 * Runs a short rotation of a view about its centre, for example to turn an arrow icon.
 */
package util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtil {

    /**
     * Turns the view about its centre from one angle to the other and keeps the end angle.
     */
    public static void rotate(View view, int fromDegrees, int toDegrees) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 200 ms, so a turn from 0 to 180 degrees finishes in a fifth of a second.
        rotate.setDuration(200);
        // Without fill-after the view would jump back to fromDegrees at the end. Only the drawing
        // turns; the view's bounds and touch area stay as they were.
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }
}
