/*
 * Adapts RxJava's Subscriber to four abstract hooks: onStart, onCompleted, onNext and onError
 * forward to onStartload, onCompletedLoad, onSuccess and onFail. Before onFail runs, the error is
 * shown as a toast on the activity captured at construction.
 */
package com.lorrono.operator.client.api.subscriber;

import android.app.Activity;
import android.content.Context;

import com.lorrono.operator.client.error.ApiException;
import com.lorrono.operator.client.error.HttpError;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.Stack;

import rx.Subscriber;

public abstract class ApiSubscriber<T> extends Subscriber<T> {

    public Context context;


    public ApiSubscriber() {
        // The context is fixed here, taken from the last element of AppManager's stack. With a
        // null or empty stack it stays null, and errors then show no toast.
        Stack<Activity> all = AppManager.getInstance().getAll();
        if(all!=null&&all.size()!=0){
            Activity activity = all.get(all.size() - 1);
            context = activity;
        }

    }



    @Override
    public void onStart() {
        onStartload();
    }

    @Override
    public void onCompleted() {
        onCompletedLoad();
    }

    @Override
    public void onError(Throwable e) {
        // Any exception from building or showing the toast is swallowed, so onFail is still
        // reached for every error.
        try {
            String message = e.getMessage();
            // A message starting with "--" is shown with every "--" removed. Other errors, and
            // those without a message, are turned into a message by HttpError.
            if(message!=null&&message.startsWith("--")){
                if(context!=null){
                    ToastUtils.SingleToastUtil( context, message.replace("--",""));
                }
                }else {
                ApiException apiException = HttpError.handleException(e);
                if(context!=null){
                    ToastUtils.SingleToastUtil( context, apiException.message);
                }
            }
          } catch (Exception ignored) {
        }
        onFail(e);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }


    public abstract void onStartload();

    public abstract void onCompletedLoad();

    public abstract void onSuccess(T t);

    public abstract void onFail(Throwable e);
}
