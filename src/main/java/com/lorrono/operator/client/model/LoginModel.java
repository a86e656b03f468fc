/*
 * Checks login input, sends the login request and passes the outcome to an IView, storing the
 * returned token on success; the request runs on the IO scheduler and results arrive on the main
 * thread.
 */
package com.lorrono.operator.client.model;

import android.content.Context;
import android.text.TextUtils;

import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.base.ibaseview.IView;
import com.lorrono.operator.client.api.subscriber.ApiSubscriber;
import com.lorrono.operator.client.bean.LoginBean;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginModel {
    IView iView;
    Context context;

    public LoginModel(IView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    /**
     * Account is checked before password, so with both empty only the account toast shows, and no
     * request is sent in either case.
     */
    public void login(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            ToastUtils.SingleToastUtil(context, "用户名不能为空");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.SingleToastUtil(context, "密码不能为空");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", account);
        map.put("password", password);
        map.put("client", 0);
        HttpManager.getInstance().login(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        // The view is told of success before the token is written to SPUtil under
                        // the key "token".
                        iView.onSuccess(loginBean);
                        String token = loginBean.getData().getToken();
                        SPUtil.put("token", token);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Any ApiSubscriber failure is reported to the view with no detail.
                        iView.onFail();
                    }

                    @Override
                    public void onCompletedLoad() {

                    }

                    @Override
                    public void onStartload() {
                        // Tells the view loading has started when the request is subscribed.
                        iView.onStartLoad();
                    }
                });
    }
}
