/*
 * Generic load callback: start, success with the result, and failure.
 */
package com.lorrono.operator.client.api.base.ibaseview;

/**
 * Function: 响应体对象回调父接口
 *
 */
public interface IView<T> {
    void onStartLoad();

    void onSuccess(T t);

    void onFail();
}
