/*
 * Last step of a password reset. It gets the phone number and the code from the launching intent,
 * asks for the new password twice and sends it with a PUT request. A wait popup is shown while the
 * request runs.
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
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import okhttp3.Request;

// 设置密码界面
public class SetPwdActivity extends AppBaseTitleBarActivity implements View.OnClickListener {

    private EditText again_pwd;
    private EditText pwd;
    /**
     * mobile and code come from the intent extras and are sent unchanged with the new password.
     */
    private String mobile;
    private String code;
    private TextView submit;
    private String passwordNotNull;
    private String passwordSmall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        passwordNotNull=getString(R.string.pwdnotnull);
        passwordSmall=getString(R.string.passwordSmall);
        FontHelper.injectFont(findViewById(android.R.id.content));
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        // submitNewPassword parses this value as an int, so it must be a string of decimal digits.
        code = intent.getStringExtra("code");
        intView();
    }
    private void intView() {
        again_pwd= (EditText) findViewById(R.id.again_pwd);
        pwd= (EditText) findViewById(R.id.pwd);
        submit= (TextView) findViewById(R.id.regirst_submit);
        submit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.regirst_submit:
                submitNewPassword();
                break;
        }
    }

    private void submitNewPassword(){
        Map<String,Object> map=new HashMap<>();
        // The empty check comes before the equality check, so two empty fields show
        // passwordNotNull and not passwordSmall.
        if (TextUtils.isEmpty(again_pwd.getText())||TextUtils.isEmpty(pwd.getText())){
            ToastUtils.SingleToastUtil(this, passwordNotNull);
            return;
        }
        // The fields are compared as strings, so "abc123" and "abc123 " differ and show
        // passwordSmall.
        if (!again_pwd.getText().toString().equals(pwd.getText().toString())){
            ToastUtils.SingleToastUtil(this,passwordSmall);
            return;
        }
        // Both password keys take the pwd field text; the equality check above ensures again_pwd
        // holds the same text.
        map.put("password2",pwd.getText().toString());
        map.put("password",pwd.getText().toString());
        map.put("phone",mobile);
        // The code is stored as an Integer, so Gson writes it as a JSON number; for example,
        // "4821" is sent as 4821.
        map.put("code",Integer.parseInt(code));
        // On success, LoginActivity is opened and every activity tracked by AppManager is
        // finished. onError shows a toast.
        OkHttpHelper.putAsyn(NetUrl.FORGETPWD,new Gson().toJson(map), new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.SingleToastUtil(SetPwdActivity.this, "网络异常");
            }
            @Override
            public void onResponse(String response) {
                Intent intent=new Intent(SetPwdActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AppManager instance = AppManager.getInstance();
                Stack<Activity> all = instance.getAll();
                for (int i=0;i<all.size();i++){
                    Activity activity = all.get(i);
                    activity.finish();
                }
            }
            @Override
            public void onAfter() {
                DisplayUtils.closePopwindow();
            }
            @Override
            public void onBefore(Request request) {
                // The wait popup is closed in onAfter, once the request has finished.
                DisplayUtils.inItPopwin(SetPwdActivity.this,"请等待");
            }
        });
    }


}
