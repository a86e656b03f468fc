/*
 * Lets the user set a new password. onCreate fills in the title, the hints and the button text,
 * and wires the submit button through intView. A tap on that button reaches submitNewPassword
 * through onClick. That method checks the two fields and sends the new password as JSON in a PUT
 * to NetUrl.UPDATAPWD, showing a wait popup around the request. On a response it clears the saved
 * account and token and returns to LoginActivity.
 */
package com.lorrono.operator.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import okhttp3.Request;

public class UpdatePwdActivity extends AppBaseTitleBarActivity implements View.OnClickListener{
    private EditText pwd, again_pwd;
    private TextView submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        FontHelper.injectFont(findViewById(android.R.id.content));
        String titleStr = getString(R.string.setNewPwd);
        String inputStr = getString(R.string.please_input_new_pwd);
        String againStr = getString(R.string.enter_pwd_again);
        String setStr = getString(R.string.set);
        setTitle(titleStr);
        // intView must run before the three setters below because it is what assigns submit,
        // again_pwd and pwd; before it they are still null.
        intView();
        submit.setText(setStr);
        again_pwd.setHint(againStr);
        pwd.setHint(inputStr);

    }

    private void intView() {
        again_pwd = (EditText) findViewById(R.id.again_pwd);
        pwd = (EditText) findViewById(R.id.pwd);
        submit = (TextView) findViewById(R.id.regirst_submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // intView registers this activity only on the submit button, so taps from any other view
        // are ignored.
        if (v.getId() == R.id.regirst_submit) {
            submitNewPassword();
        }
    }

    private void submitNewPassword() {

        Map<String, String> map = new HashMap<>();

        // Both fields must be filled in. If either is empty, the pwdnotnull toast is shown and
        // nothing is sent.
        if (!TextUtils.isEmpty(again_pwd.getText()) && !TextUtils.isEmpty(pwd.getText())) {

            // The comparison is on exact strings, so "abc" against "abc " fails: the passwordSmall
            // toast is shown and no request is made.
            if (!again_pwd.getText().toString().equals(pwd.getText().toString())){
                ToastUtils.SingleToastUtil(this, getString(R.string.passwordSmall));
                return;
            }

            // Both keys carry the text of pwd, which by now equals again_pwd, so the body is for
            // example {"password2":"abc","password":"abc"} in HashMap order.
            map.put("password2", pwd.getText().toString());
            map.put("password", pwd.getText().toString());
            OkHttpHelper.putAsyn(NetUrl.UPDATAPWD, new Gson().toJson(map), new OkHttpHelper.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // A failed request only shows this message; the fields and the stored account
                    // and token stay as they were.
                    ToastUtils.SingleToastUtil(UpdatePwdActivity.this, "网络异常");
                }

                @Override
                public void onResponse(String response) {
                    // Clear the stored login and send the user back to the login screen
                    SPUtil.put("account", "");
                    SPUtil.put("token", "");
                    // The response text is never read, so any reply that reaches onResponse counts
                    // as success.
                    Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Every activity AppManager holds is finished after LoginActivity is started,
                    // which leaves the login screen as the one the user sees.
                    Stack<Activity> all = AppManager.getInstance().getAll();
                    for (int i = 0; i < all.size(); i++) {
                        all.get(i).finish();
                    }
                }

                @Override
                public void onAfter() {

                    DisplayUtils.closePopwindow();
                }

                @Override
                public void onBefore(Request request) {
                    // The popup opens before the request and is closed in onAfter, so the
                    // pleasewait popup covers the whole call.
                    DisplayUtils.inItPopwin(UpdatePwdActivity.this, getString(R.string.pleasewait));
                }
            });
        } else {
            ToastUtils.SingleToastUtil(this, getString(R.string.pwdnotnull));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
