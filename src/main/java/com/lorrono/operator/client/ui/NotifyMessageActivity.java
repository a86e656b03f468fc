/*
 * Shows the notification-message screen. onCreate builds the views and an option popup, adds the
 * event-message fragment as the first shown fragment, and looks up the running MainActivity
 * through AppManager. The radio group toggles the option button and, on the event tab, re-shows
 * the event fragment through swithFragment, which keeps shownFragment as its state. The popup's
 * read-all and delete-all entries act on the event fragment and then close the popup. resetMsgNum
 * reloads notifications on MainActivity's map model.
 */
package com.lorrono.operator.client.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.BaseActivity;
import com.lorrono.operator.client.ui.fragment.EventNotifyMessageFragment;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.FontHelper;
import com.jauker.widget.BadgeView;

public class NotifyMessageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private Fragment eventFragment;
    private TextView back_button;
    private RadioGroup radioGroup;
    private TextView button_option;
    private BadgeView bv_event;
    private BadgeView bv_ala;
    private BadgeView bv_sys;
    private View title_view;
    private RadioButton sys_rb;
    private RadioButton ala_rb;
    private MainActivity mactivity;
    private PopupWindow popupWindow;
    private int measuredHeight;
    private int measuredWidth;
    private int measureSpec;
    private View display_view;
    private TextView tv_del_all;
    private TextView tv_read_all;
    private View rb_even_msg;
    private ViewPager viewPager;
    private RadioButton rb_sys_msg;
    private RadioButton rb_warn_msg;
    private EventNotifyMessageFragment eventNotifyMessageFragment;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before eventFragment is assigned. If checking even_rb there fires
        // onCheckedChanged, swithFragment receives two nulls and returns without starting a
        // transaction.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_message);
        initView();
        AppManager.getInstance().addActivity(this);
        eventFragment = EventNotifyMessageFragment.getInstance();
        swithFragment(eventFragment, null);
        button_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The x offset is screen width minus popup width, for example 1080 − 300 = 780.
                // This lines the popup's right edge up with the screen's right edge when the title
                // starts at the left edge.
                popupWindow.showAsDropDown(title_view, ScreenUtils.getScreenWidth(NotifyMessageActivity.this)  - measuredWidth, 0);
            }
        });
        // This is the same object as eventFragment, kept with its concrete type for the popup's
        // read-all and delete-all calls.
        eventNotifyMessageFragment = (EventNotifyMessageFragment) eventFragment;
        mactivity = (MainActivity) AppManager.getInstance().getActivity(MainActivity.class);


    }

    private void initView() {
        bv_event = new BadgeView(this);
        bv_ala = new BadgeView(this);
        bv_sys = new BadgeView(this);

        title_view = findViewById(R.id.title);

        radioGroup = (RadioGroup) findViewById(R.id.fragment_mapStyle);
        back_button = (TextView) findViewById(R.id.button_backward);
        back_button.setText(Html.fromHtml("&#xf053;"));
        button_option = (TextView) findViewById(R.id.button_option);

        FontHelper.injectFont(button_option);
        FontHelper.injectFont(back_button);

        sys_rb = (RadioButton) findViewById(R.id.fragment_sys);
        ala_rb = (RadioButton) findViewById(R.id.fragment_ala);
        RadioButton even_rb = (RadioButton) findViewById(R.id.rb_even_msg1);
        rb_sys_msg = (RadioButton) findViewById(R.id.rb_sys_msg);
        rb_warn_msg = (RadioButton) findViewById(R.id.rb_alarm_msg);
        rb_even_msg = findViewById(R.id.rb_even_msg);

        radioGroup.setOnCheckedChangeListener(this);


        display_view = LayoutInflater.from(this).inflate(R.layout.display_msg_option, null);

        tv_read_all = (TextView) display_view.findViewById(R.id.tv_read_all);
        tv_read_all.setOnClickListener(this);
        tv_del_all = (TextView) display_view.findViewById(R.id.tv_del_all);
        tv_del_all.setOnClickListener(this);
        back_button.setOnClickListener(this);

        // Selects the event tab in the UI before the popup is built.
        even_rb.setChecked(true);

        initPop();
    }

    private void initPop() {

        // The background drawable, outside-touchable and focusable settings together let a touch
        // outside the popup dismiss it.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir1);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(display_view);
        // A very large AT_MOST width lets the content take its natural width. The height spec 0
        // means UNSPECIFIED, so measuredWidth is known before the popup is ever shown.
        measureSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        display_view.measure(measureSpec, 0);
        measuredWidth = display_view.getMeasuredWidth();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.fragment_sys) {
            // INVISIBLE on the alarm tab hides the button but keeps its space in the title bar.
            button_option.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.fragment_ala) {
            button_option.setVisibility(View.INVISIBLE);
        } else if (checkedId == R.id.rb_even_msg1) {
            // Hides the fragment recorded in shownFragment, then shows or adds eventFragment.
            swithFragment(shownFragment, eventFragment);

            button_option.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用 super，不保存实例状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }


    /**
     * Reaches MainActivity's model through the reference obtained in onCreate, so that activity
     * must still be registered in AppManager.
     */
    public void resetMsgNum() {
        //这这里要重置消息的数量
        mactivity.mapModel.loadNotifyMsg();

    }

    Fragment shownFragment;

    /**
     * shownFragment tracks the shown fragment. With nextFragment null, nowFragment is added as the
     * first fragment, or nothing happens if it is null too. Otherwise nowFragment is hidden and
     * nextFragment is shown, or added on first use.
     */
    public void swithFragment(Fragment nowFragment, Fragment nextFragment) {
        // Records the target before branching. The first-add branch overwrites it with
        // nowFragment, and the both-null branch leaves it null.
        shownFragment = nextFragment;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (nextFragment == null) {
            //如果为空则显示第一个
            if (nowFragment == null) {
                return;
            } else {
                fragmentTransaction.add(R.id.fragments, nowFragment).commit();
                shownFragment = nowFragment;
            }
        } else {
            // A fragment already in the manager is only shown again, while a new one is added into
            // the fragments container. When both arguments are the same shown fragment, for
            // example the event tab is tapped while it is displayed, one transaction hides it and
            // then shows it, so it stays visible.
            if (nextFragment.isAdded()) {
                fragmentTransaction.hide(nowFragment).show(nextFragment).commit();
            } else {
                fragmentTransaction.hide(nowFragment).add(R.id.fragments, nextFragment).commit();
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_read_all:
                // Both popup actions delegate to the event fragment and then close the popup.
                eventNotifyMessageFragment.setALLMSG();
                popupWindow.dismiss();
                break;
            case R.id.tv_del_all:
                eventNotifyMessageFragment.deleteAllMsg();
                popupWindow.dismiss();
                break;
            case R.id.button_backward:
                finish();
                break;
            default:
                break;

        }

    }
}
