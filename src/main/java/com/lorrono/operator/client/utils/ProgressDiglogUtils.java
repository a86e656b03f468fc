/*
 * A dialog in the app's dialog style that shows a loading layout with an optional message, centred
 * on the screen with a light dim behind it.
 */
package com.lorrono.operator.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lorrono.operator.client.R;

/**
 * Description  加载动画的Dialog
 */

public class ProgressDiglogUtils extends Dialog{
    private Animation animation;

    public ProgressDiglogUtils(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Each call sets the content view again, so the text from the previous call does not carry
     * over. A null or empty message hides the message view.
     */
    public void showLoadDialog(String showContents, boolean isCancelable){
        setTitle("");
        setContentView(R.layout.display_load_view);
        if(showContents != null && showContents.length() != 0){
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(showContents);
        }else{
            findViewById(R.id.message).setVisibility(View.GONE);
        }
        setCancelable(isCancelable);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0 leaves the screen behind undimmed and 1 makes it fully dark, so 0.2 dims it only
        // slightly.
        lp.dimAmount = 0.2f;
        getWindow().setAttributes(lp);
        show();
    }
    public void closeLoadDialog(){
        dismiss();
    }
}
