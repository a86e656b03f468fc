/*
 * Screen that asks for a speed limit and, when the right title button is tapped, returns it to the
 * caller as the "msg" extra with RESULT_OK.
 */
package com.lorrono.operator.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.utils.ToastUtils;

// 更新限速界面
public class UpDataLimitSpeedActivity extends AppBaseTitleBarActivity {
    private TextView tv_speed;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_speed);
        setTitle("修改限速");
        setRightTextView("提交","#ffffff");
        tv_speed = (TextView) findViewById(R.id.tv_speed_Limt);

    }

    @Override
    public void clickRight() {
        // After the base handling, an empty field only shows a toast and the screen stays open;
        // otherwise the text is returned unchanged and the screen closes.
        super.clickRight();
        if (TextUtils.isEmpty(tv_speed.getText())){
            ToastUtils.SingleToastUtil(this,"请输入速度");
        }else {
            Intent intent = new Intent();
            intent.putExtra("msg",  tv_speed.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
