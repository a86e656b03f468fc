/*
 * Background thread that replays a trajectory point by point. run() copies points from allDatas
 * into nowDatas, pausing 300 ms minus speed between points. It reports the growing list and a
 * percentage to the TNotifyProgress listener. setData must be called before start, since run reads
 * allDatas.size(). Pause, resume and close are volatile flags polled between points, and
 * setNowData lets a caller continue from a given list and index.
 */
package com.lorrono.operator.client.thread;

import android.os.SystemClock;

import com.lorrono.operator.client.bean.HistoryPlayData;

import java.util.ArrayList;
import java.util.List;

public class PlayTrajectoryThread extends Thread{
    /**
     * 线程是否被关闭
     */
    private volatile boolean isClose = false;

    public boolean isClose() {
        return isClose;
    }

    /**
     * 是否暂停
     */
    private volatile boolean isPause = false;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    /**
     * 单例对象
     */
   private static PlayTrajectoryThread single;

    public static float speed=0;

    /**
     * 获取单例对象
     * @return
     */
    public synchronized static PlayTrajectoryThread getInstance() {
        // Each call replaces the static instance with a new thread and resets the shared speed to
        // 0.
        speed=0;
        single=new PlayTrajectoryThread();
        return single;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
        // Sets the interrupt flag that run() checks; SystemClock.sleep does not end early but
        // keeps the flag set.
        interrupt();//关闭前
    }

    /**
     * 停止
     */
    public void onThreadWait() {
        try {
            isPause=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有定位数据
     */
    List<HistoryPlayData.DataBean> allDatas;
    public void setData(List<HistoryPlayData.DataBean> datas){
        this.allDatas=datas;
    }

    /**
     * 做好的数据
     */
    List<HistoryPlayData.DataBean> nowDatas = new ArrayList<>();
    /**
     * 做好的size
     */
    public int nowPointSize = 0;
    public void setNowData( List<HistoryPlayData.DataBean> datas,int size){
        this.nowDatas=datas;
        this.nowPointSize = size;
    }

    /**
     * 开始
     */
    public synchronized   void onThreadResume() {
        isPause = false;
    }

    public void setINotifyProgress(TNotifyProgress INotifyProgress) {
        mINotifyProgress = INotifyProgress;
    }

    TNotifyProgress mINotifyProgress;
    public interface TNotifyProgress{
        void setDate(List<HistoryPlayData.DataBean> nowDatas,int per);

    }
    @Override
    public void run() {

        // While paused, or after all points are played, the inner loop exits at once and this
        // outer loop re-checks continuously with no sleep.
        while (!isClose && !isInterrupted()) {
            int allPointSize=allDatas.size();
            while (nowPointSize<allPointSize) {
                if (isPause || isClose || isInterrupted()){
                    break;
                }
                nowDatas.add(allDatas.get(nowPointSize));
                nowPointSize=nowPointSize+1;
                int nowPositionSize=nowDatas.size();
                if (nowPositionSize>1) {
                    // Integer percent: 10 of 50 points gives 10*100/50 = 20, rounded down. Nothing
                    // is reported until at least two points are in the list.
                    int per=nowPositionSize * 100 / allPointSize;
                    if (mINotifyProgress!=null) {
                        mINotifyProgress.setDate(nowDatas,per);
                    }
                }
                // speed shortens the delay, for example speed 100 sleeps 200 ms.
                SystemClock.sleep(300-(int)speed);
            }
        }
    }
}
