/*
 * Login screen. onCreate closes every other activity and clears the shared token, then leaves at
 * once unless it is the task root, and skips to MainActivity when a token is saved; otherwise it
 * prefills the last user name. Submitting first requests location and storage permissions, and
 * only OnGranted starts the LoginModel request, whose callbacks show and close the loading dialog;
 * success saves the account, user name and a password hash before opening MainActivity.
 */
package com.lorrono.operator.client.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.base.BaseActivity;
import com.lorrono.operator.client.api.base.ibaseview.IView;
import com.lorrono.operator.client.bean.LoginBean;
import com.lorrono.operator.client.manager.PermissionManager;
import com.lorrono.operator.client.model.LoginModel;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.ConfirmPwdUtils;
import com.lorrono.operator.client.utils.RouteManager;
import com.lorrono.operator.client.utils.SPUtil;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements IView<LoginBean>,PermissionManager.IPermission{
    @BindView(R.id.login_userName)
    EditText login_userName;
    @BindView(R.id.login_pwd)
    EditText login_pwd;
    private LoginModel loginModel;
    private RouteManager routeManagerInstance;
    private PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activety_login);
        //移除所有存在的activity
        AppManager.getInstance().finishAllActivity();
        HttpManager.shareToken="";
        // 根activity是当前activity才执行下面代码，很重要
        if (!isTaskRoot()) {
            finish();
            return;
        }
        //本地存有用户token代表曾经登陆过时，直接进入MainActivity
        if (!TextUtils.isEmpty(SPUtil.get("token","").toString())) {
            doActivity(MainActivity.class);
            finish();
            return;
        }

        // userName1 is written by onSuccess, so the field shows the name from the last successful
        // login, or stays empty.
        String userName = SPUtil.get("userName1", "").toString();
        login_userName.setText(userName);
        // Set only on the path that stays on this screen; after the early returns above these
        // fields remain null.
        loginModel = new LoginModel(this,this);
        routeManagerInstance = RouteManager.getRouteManagerInstance();
        permissionManager =new PermissionManager(this,this);
    }
    @OnClick({R.id.login_findpwd, R.id.login_submit, R.id.login_regirst})
    public void loginView(View view){
        if (view.getId() == R.id.login_findpwd) {
            doActivity(FindPwdActivity.class);
        } else if (view.getId() == R.id.login_submit) {//提交登陆
            // No request is sent here; PermissionManager answers through OnGranted or onDenied.
            permissionManager.rquestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (view.getId() == R.id.login_regirst) {
            Intent intent = new Intent(this, RegirstActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        }
    }
    @Override
    public void onSuccess(LoginBean loginBean) {
        progressDiglogUtils.closeLoadDialog();
        SPUtil.put("account",loginBean.getData().getAccount());
        SPUtil.put("userName1",login_userName.getText().toString());
        // Only a hash of the password is kept, for the command screen's password check.
        SPUtil.put("pwd", ConfirmPwdUtils.passwordHash(login_userName.getText().toString(), login_pwd.getText().toString()));
        doActivity(MainActivity.class);
        finish();
    }
    @Override
    public void onFail() {
        // Undoes the addActivity made in OnGranted before the request.
        AppManager.getInstance().removeActivity(this);
        progressDiglogUtils.closeLoadDialog();
    }
    @Override
    public void onStartLoad() {
        progressDiglogUtils.showLoadDialog("登陆中",true);
    }

    /**
     * Denied permissions leave the screen as it is, and no login request is sent.
     */
    @Override
    public void onDenied() {

    }

    @Override
    public void OnGranted() {
        // Registered with AppManager while the request runs; onFail and onDestroy remove it again.
        AppManager.getInstance().addActivity(this);
        loginModel.login(login_userName.getText().toString(), login_pwd.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
