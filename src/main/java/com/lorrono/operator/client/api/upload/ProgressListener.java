/*
 * Callback reporting progress against a total and whether the work is done.
 */
package com.lorrono.operator.client.api.upload;

/**
 * 进度监听器
 */
public interface ProgressListener {

    void onProgress(long progress, long total, boolean done);
}
