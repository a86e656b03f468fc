/*
 * Moves a map marker along a straight segment on one background thread. It sets the marker's
 * rotation from the direction of travel, steps along latitude (or along longitude for moves due
 * east or west) in increments that keep each step about DISTANCE long, and reports every position
 * through callbacks before reporting the end. isPlaying is both the running flag and the stop
 * signal: once the move has started, clearing it from outside ends the loop and endStop is not
 * called. A single shared instance holds the executor, so moves queued through startDriving run
 * one after another.
 */
package com.lorrono.operator.client.utils;

import android.os.SystemClock;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description 绘制路线的控制
 */
public class RouteManager {
	/**
	 * Length of one step along the path, in degrees.
	 */
	private static final double DISTANCE = 0.00006;// （固定距离）点移动的距离
	public volatile boolean isPlaying;//是否小车滑动
	static RouteManager routeManager;
	public boolean isAutoOver;

	public static RouteManager getRouteManagerInstance() {
		if (routeManager == null) {
			routeManager = new RouteManager();
		}
		return routeManager;
	}

	/**
	 * Marker rotation in degrees. Same longitude gives 0 going north and 180 going south. Slope 1
	 * going north-east gives 45 - 90 = -45, and going south-west gives 45 + 180 - 90 = 135. Same
	 * latitude gives -90 going east and 90 going west.
	 */
	private double getAngle(LatLng startPoint, LatLng endPoint) {
		double slope = getSlope(startPoint, endPoint);
		if (slope == Double.MAX_VALUE) {
			if (endPoint.latitude > startPoint.latitude) {
				return 0;
			} else {
				return 180;
			}
		}
		float deltAngle = 0;
		// Adds 180 exactly when the end point lies west of the start. atan only covers -90 to 90,
		// and a positive slope with the latitude falling (or a negative slope with it rising)
		// means the longitude falls.
		if ((endPoint.latitude - startPoint.latitude) * slope < 0
				|| slope == 0 && endPoint.longitude < startPoint.longitude) {
			deltAngle = 180;
		}
		double radio = Math.atan(slope);
		double angle = 180 * (radio / Math.PI) + deltAngle - 90;
		return  angle;
	}

	// 根据点和斜率算取截距
	private double getInterception(double slope, LatLng point) {

		// Solves lat = slope * lng + b for b, the intercept that moveLooper uses to recover the
		// longitude.
		double interception = point.latitude - slope * point.longitude;
		return interception;
	}

	// 计算斜率
	private double getSlope(LatLng startPoint, LatLng endPoint) {
		// Double.MAX_VALUE marks a vertical (north-south) line, and callers test for that exact
		// value.
		if (endPoint.longitude == startPoint.longitude) {
			return Double.MAX_VALUE;
		}
		double slope = ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));
		return slope;
	}

	// 计算每次X轴移动的距离
	private double getXMoveDistance(double slope) {
		if (slope == Double.MAX_VALUE || slope == 0) {
			return DISTANCE;
		}
		// Latitude change per step, chosen so the whole step is DISTANCE long. With slope 1 it is
		// 0.00006 / sqrt(2), about 0.0000424, and longitude moves by the same amount, so the
		// diagonal is 0.00006.
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}

	public void startDriving(final LatLng startPoint, final LatLng endPoint,
	              final String deviceId, final long time, final Marker marker, final IMoveShowMessage iMoveShowMessage) {
		// A new move is ignored while one is running.
		if (isPlaying) {
			return;
		}
		isPlaying = false;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				moveLooper(startPoint,endPoint,deviceId,time,marker, iMoveShowMessage);
			}
		};
		// The executor has a single thread, so moveLooper runs off the caller's thread and queued
		// runs never overlap.
		executorService.execute(runnable);
	}

	ExecutorService executorService = Executors.newSingleThreadExecutor();
	//利用线程 使小车沿路径移动
	public void moveLooper(LatLng startPoint, LatLng endPoint,
	                       String deviceId,long time,Marker marker,IMoveShowMessage iMoveShowMessage) {
		// Identical points return at once, without touching the marker or calling endStop.
		if (startPoint.longitude == endPoint.longitude
				&& startPoint.latitude == endPoint.latitude) {
			return;
		}
		marker.setAnchor(.5f, .5f);
		marker.setPosition(startPoint);
		marker.setRotate((float) getAngle(startPoint, endPoint));
		double slope = getSlope(startPoint, endPoint);
		// An east-west move (slope 0) has no latitude change to step along, so it steps along
		// longitude.
		double from = slope == 0 ? startPoint.longitude : startPoint.latitude;
		double to = slope == 0 ? endPoint.longitude : endPoint.latitude;
		// 是否反向（向下移动设为反向）
		boolean isReverse = (from > to);
		double intercept = getInterception(slope, startPoint);
		// The step is negative when moving upward, so that j - xMoveDistance grows toward to.
		double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);

		int i = 0;
		// When not reversed the loop runs while j <= to, and when reversed while j > to. The
		// starting value always meets the condition, so i ends at 1 or more.
		for (double j = from; !((j > to) ^ isReverse); j = j-xMoveDistance) {
			// If another move has set isPlaying during the count, this one skips straight to its
			// end point.
			if (isPlaying) {
				iMoveShowMessage.endStop(endPoint);
				return;
			}
			i++;
		}
		//分成多少份
		isPlaying = true;
		// Total time above 21000 ms is capped at 10000. Example: 10000 ms over 50 steps gives 200
		// ms per step, and any per-step pause of 1500 ms or more is replaced by 200.
		if (time > 1000*21) time = 10000;
		long miu = time/i;
		if(miu>=1000*1.5) miu=200;

		boolean isOverPlay = true;
		for (double j = from; !((j > to) ^ isReverse); j = j-xMoveDistance) {
			isOverPlay = true;
			LatLng latLng = null;
			// Longitude is recovered from lat = slope * lng + intercept. A vertical line keeps the
			// start longitude, and an east-west one the start latitude.
			if (slope == 0) {
				latLng = new LatLng(startPoint.latitude, j);
			} else if (slope != Double.MAX_VALUE) {
				latLng = new LatLng(j, (j - intercept) / slope);
			} else {
				latLng = new LatLng(j, startPoint.longitude);
			}

			// A flag cleared from outside stops the move here, and isOverPlay = false stops
			// endStop from being called.
			if (!isPlaying) {
				isOverPlay = false;
				break;
			}
			if (isOverPlay) {
				iMoveShowMessage.move(latLng,marker,deviceId);
			}
			iMoveShowMessage.setCenter(latLng);
			// Sleeping is acceptable here because the loop runs on the executor thread.
			SystemClock.sleep(miu);
		}

		isPlaying = false;
		if (isOverPlay) {
			iMoveShowMessage.endStop(endPoint);
		}
	}

	/**
	 * When a move runs through startDriving, these callbacks come on the executor thread, not on
	 * the main thread.
	 */
	public interface IMoveShowMessage{
		void move(LatLng latLng, Marker marker, String deviceId);
		void endStop(LatLng latLng);
		void setCenter(LatLng latLng);
	}
}
