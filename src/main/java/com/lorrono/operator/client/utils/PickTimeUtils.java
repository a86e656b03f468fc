/*
 * Shows a bottom popup with year, month and day wheels and hands the confirmed date to a callback
 * as "yyyy-MM-dd HH:mm:ss". showPopwindow captures the current Calendar, records today's date
 * through initCurTime, then has getDataPick parse the starting date, build the wheels and wire
 * their listeners. After any wheel stops scrolling, the selection is pulled back to today when it
 * lies after today; when type is not 0 it is also pulled back to the starting date when it lies
 * before it. The wheels, today's date and the last confirmed date live in fields, so they carry
 * over when the same instance reopens the popup.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.widget.wheel.adapter.NumericWheelAdapter;
import com.lorrono.operator.client.widget.wheel.widget.OnWheelScrollListener;
import com.lorrono.operator.client.widget.wheel.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PickTimeUtils {
	Context context;
	private  LayoutInflater inflater = null;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * Set once per showPopwindow, so "today" stays the date on which the popup opened, however
	 * long it stays open.
	 */
	private  Calendar c;
	/**
	 * Starting date, with the month 1-based. When type is not 0 it is also the earliest date the
	 * wheels may keep.
	 */
	private  int curYear;
	private  int curDate;
	private  int curMonth;
	/**
	 * Today's date, refilled from c by every initCurTime call. It is the latest date the wheels
	 * may keep.
	 */
	private  int mCurDate;
	private  int mCurMonth;
	private  int mCurYear;
	/**
	 * Last confirmed date. It stays 0 until the first confirm, and getDataPick tests for that 0.
	 */
	private int yearValue;
	private  int monthValue;
	private  int dayValue;
	private  int hourValue;
	private  int minsValue;
	private IPickTime iPickTime;
	/**
	 * 0 makes today the only limit and gives a 00:00:00 result; any other value adds the starting
	 * date as a lower limit and gives 23:59:59.
	 */
	private int type;

	public PickTimeUtils(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** 得到月天数. */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		// Any year with year % 4 == 0 counts as leap here, so February 2024 gets 29 days and
		// February 2023 gets 28.
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;

		case 2:
			day = flag ? 29 : 28;
			break;
		// Months 4, 6, 9 and 11 land here with 30 days.
		default:
			day = 30;
			break;
		}
		return day;
	}

	/** 初始化年. */
	@SuppressWarnings("unchecked")
	private void initYear() {
		// Item index 0 is 1950, so every conversion in this class is index = year - 1950 and year
		// = index + 1950, for 101 items up to 2050.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, 1950, 2050);
		numericWheelAdapter1.setLabel(" 年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);// 是否可循环滑动
	}

	/** 初始化月. */
	@SuppressWarnings("unchecked")
	private void initMonth() {
		// Months show as two digits, with index = month - 1.
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				context, 1, 12, "%02d");
		numericWheelAdapter2.setLabel(" 月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
	}

	/** 初始化日. */
	@SuppressWarnings("unchecked")
	private void initDay(int year, int month) {
		// The length follows the year and month given here. For example, 2024 and 2 give 29
		// items. The chosen day stays, or becomes the month's last day where the month is shorter.
		int dayIndex = day.getCurrentItem();
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
				context, 1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel(" 日");
		day.setViewAdapter(numericWheelAdapter);
		day.setCyclic(true);
		day.setCurrentItem(Math.min(dayIndex, getDay(year, month) - 1));
	}

	/**
	 * The popup currently shown. The confirm and cancel handlers dismiss through it, and it is set
	 * to null once dismissed.
	 */
	PopupWindow  menuWindow;

	public PopupWindow showPopwindow(View v, int type, String date, IPickTime iPickTime){
		// c has to be set before initCurTime and getDataPick, which both read today's date from
		// it.
		c = Calendar.getInstance();
		initCurTime();
		// iPickTime and type are stored before the view is built, because the listeners and the
		// confirm button read these fields.
		this.iPickTime = iPickTime;
		this.type = type;
		menuWindow = new PopupWindow(getDataPick(date),
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				menuWindow = null;
			}
		});

		return menuWindow;
	}

	/** 时间主体. */
	private View getDataPick(String date) {
		// date must be exactly three dash-separated integers, such as 2024-03-05. A trailing time
		// part would reach parseInt in split[2]. Null or empty opens on today.
		if( date != null && !date.isEmpty()) {
			String[] split = date.split("-");
			curYear = Integer.parseInt(split[0]);
			curMonth = Integer.parseInt(split[1]);
			curDate = Integer.parseInt(split[2]);
		} else {
			curYear = c.get(Calendar.YEAR); // 获取当前年份
			// Calendar.MONTH counts from 0, so 1 is added to match the 1-based months used
			// everywhere else.
			curMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
			curDate = c.get(Calendar.DATE);// 获取当日期
		}
		View view = inflater.inflate(R.layout.datepicker_layout,null);
		year = (WheelView) view.findViewById(R.id.year);
		initYear();
		// This listener also uses month and day, which are assigned further down in this method;
		// it only runs after a scroll, and by then both are set.
		year.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The day wheel takes the length of the month on the wheels, and again before a
				// snap back sets its day.
				initDay(year.getCurrentItem() + 1950, month.getCurrentItem() + 1);
				// Example: today is 2024-03-05 and the user scrolls the year to 2025.
				// getSimpleData is later than today's midnight, so all three wheels go back to
				// 2024, 03, 05.
				if(type == 0) {
					if( getSimpleData()>initCurTime()) {
						year.setCurrentItem(mCurYear - 1950);
						month.setCurrentItem(mCurMonth-1);
						initDay(mCurYear, mCurMonth);
						day.setCurrentItem(mCurDate-1);
					}
				} else {
					if(getSimpleData()<getCurTime()){
						year.setCurrentItem(curYear-1950);
						month.setCurrentItem(curMonth-1);
						initDay(curYear, curMonth);
						day.setCurrentItem(curDate-1);
					}else if(getSimpleData()>initCurTime()){
						year.setCurrentItem(mCurYear-1950);
						month.setCurrentItem(mCurMonth-1);
						initDay(mCurYear, mCurMonth);
						day.setCurrentItem(mCurDate-1);
					}
				}
			}
		});

		month = (WheelView) view.findViewById(R.id.month);
		initMonth();
		month.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				initDay(year.getCurrentItem() + 1950, month.getCurrentItem() + 1);
				// Unlike the year listener, this one leaves the year wheel as scrolled and resets
				// only the month and day.
				if(type == 0) {
					if( getSimpleData()>initCurTime()) {
						month.setCurrentItem(mCurMonth-1);
						initDay(year.getCurrentItem() + 1950, mCurMonth);
						day.setCurrentItem(mCurDate-1);
					}
				} else {
					if( getSimpleData()>initCurTime()) {
						month.setCurrentItem(mCurMonth-1);
						initDay(year.getCurrentItem() + 1950, mCurMonth);
						day.setCurrentItem(mCurDate-1);
					}else if(getSimpleData()<getCurTime()){
						month.setCurrentItem(curMonth-1);
						initDay(year.getCurrentItem() + 1950, curMonth);
						day.setCurrentItem(curDate-1);
					}
				}
			}
		});

		day = (WheelView) view.findViewById(R.id.day);
		// The day wheel gets its length from the starting month first, so the setCurrentItem calls
		// below stay within range.
		initDay(curYear, curMonth);
		day.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Only the day wheel moves here; the year and month are left as they are.
				if(type == 0) {
					if( getSimpleData()>initCurTime()) {
						day.setCurrentItem(mCurDate-1);
					}
				} else {
					if( getSimpleData()>initCurTime()) {
						day.setCurrentItem(mCurDate-1);
					}else if(getSimpleData()<getCurTime()){
						day.setCurrentItem(curDate-1);
					}
				}

			}
		});

		year.setVisibleItems(7);// 设置显示行数
		month.setVisibleItems(7);
		day.setVisibleItems(7);

		// yearValue stays 0 until the first confirm. After that, reopening from the same instance
		// starts at the last confirmed date instead of the date argument.
		if( yearValue == 0) {
			year.setCurrentItem(curYear - 1950);
			month.setCurrentItem(curMonth - 1);
			day.setCurrentItem(curDate - 1);
		} else {

			year.setCurrentItem(yearValue - 1950);
			month.setCurrentItem(monthValue - 1);
			day.setCurrentItem(dayValue - 1);
		}
		Button bt = (Button) view.findViewById(R.id.set);

		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wheel indices go back to calendar numbers. Because yearValue is now non-zero,
				// these values also become the start for the next opening.
				yearValue = year.getCurrentItem() + 1950;
				monthValue = month.getCurrentItem() + 1;
				dayValue = day.getCurrentItem() + 1;
				String date = yearValue + "-" ;
				// Month and day are padded to two digits, so 2024, 3, 5 turns into "2024-03-05 ".
				if(monthValue < 10) {
					date += "0" + monthValue + "-";
				} else {
					date += monthValue+ "-";
				}
				if(dayValue < 10) {
					date += "0" + dayValue +" ";
				} else {
					date += dayValue +" ";
				}
				// Type 0 gets the start of the day and any other type the end of it, for example
				// "2024-03-05 00:00:00" or "2024-03-05 23:59:59".
				if (type==0){
					date +="00:00:00";
				}else {
					date +="23:59:59";
				}


				iPickTime.onComplete(date,type);
				menuWindow.dismiss();
			}
		});

		Button btCancel = (Button) view.findViewById(R.id.cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});

		return view;
	}

	/**
	 * Returns midnight of the date on the wheels, in the default time zone, as epoch milliseconds.
	 * Unpadded numbers such as "2024-3-5" still match the pattern when parsing.
	 */
	public long getSimpleData() {
		int mYear, mMonth, mDay;
		mYear = year.getCurrentItem() + 1950;
		mMonth = month.getCurrentItem() + 1;
		mDay = day.getCurrentItem() + 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data = null;
		try {
			data = sdf.parse(mYear + "-" + mMonth + "-" + mDay + " " + "00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long time = data.getTime();
		return time;
	}

	/**
	 * Midnight of the starting date. Listeners use it as the lower limit when type is not 0.
	 */
	public long getCurTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data = null;
		try {
			data = sdf.parse(curYear + "-" + curMonth + "-" + curDate + " " + "00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long time = data.getTime();
		return time;
	}

	/**
	 * Refreshes mCurYear, mCurMonth and mCurDate from c, then returns midnight of that date.
	 * Because c does not change while the popup is open, repeated calls give the same value.
	 */
	public  long initCurTime() {
		mCurYear = c.get(Calendar.YEAR);
		mCurMonth = c.get(Calendar.MONTH) + 1;
		mCurDate = c.get(Calendar.DATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data = null;
		try {
			data = sdf.parse(mCurYear + "-" + mCurMonth + "-" + mCurDate + " " + "00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long time = data.getTime();
		return time;
	}

	/**
	 * Receives the formatted date string together with the type that was passed to showPopwindow.
	 */
	public interface IPickTime {
		void onComplete(String data, int type);
	}

}
