/*
 * Starts a self-rotation animation on a view, with a duration that shrinks as the speed grows.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorrono.operator.client.R;

public class AnimationDeviceSpeedUtils {


    //根据速度执行车标不同速度的旋转动画
    public static void bindRote(View view, int speed, Context context) {

        // Duration is 80 divided by speed/1000. Example: a speed of 2000 gives 2.0 and a duration
        // of 40 ms. A speed of 0 gives infinity, which the int cast turns into Integer.MAX_VALUE.
        float speedS = (float) speed / 1000;
        float countSpeed = 80 / speedS;
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rote_to_self);
        operatingAnim.setDuration((int) countSpeed);
        view.setAnimation(operatingAnim);
    }


}
