/*
 * Settings screen that sends taps to other screens, shows a share popup and logs the user out.
 * intView sets click listeners on the main layout and on a separately inflated share layout, then
 * setLanguage fills every label from string resources. onClick acts on the view id: the navigation
 * cases go through doAcitivity, set_share shows the popup and keeps it in popupWindow, and the
 * share cases pass text, title, image and link to ShareUtils. exitlogin clears the stored token,
 * opens the login screen and finishes the activities that AppManager tracks.
 */
package com.lorrono.operator.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.set.SetLanguageActivity;
import com.lorrono.operator.client.ui.fence.FenceSetAtivity;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.utils.ShareUtils;

import java.util.Stack;

public class SetActivety extends AppBaseTitleBarActivity implements View.OnClickListener{
    private TextView exitButton;
    /**
     * Set only when the share popup is shown; tv_cancel uses it to dismiss the popup.
     */
    private PopupWindow popupWindow;
    /**
     * Share layout inflated with no parent. It becomes the popup's content, so its buttons can be
     * tapped only while the popup is open.
     */
    private  View share_way;
    private TextView tv_shareQQ;
    private TextView tv_share_wx;
    private TextView tv_cancle;
    private TextView tv_tody;
    private TextView tv_type_updata_pwd;
    private TextView tv_type_about;
    private TextView tv_type_fence;
    private TextView tv_type_share;
    private String logOut;
    private String sunGps;
    private String sysyName;
    /**
     * Image address passed to both share calls.
     */
    String  imageUrl="http://www.app-vendor.example/webview/img/app_logo.png";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_set);
        intView();
    }
    private void intView() {
        FontHelper.injectFont(findViewById(android.R.id.content));
        findViewById(R.id.updataPassword).setOnClickListener(this);
        findViewById(R.id.set_share).setOnClickListener(this);
        share_way = LayoutInflater.from(this).inflate(R.layout.activety_share_way, null);
        share_way.findViewById(R.id.tv_qq).setOnClickListener(this);
        share_way.findViewById(R.id.tv_wx).setOnClickListener(this);
        share_way.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_shareQQ = (TextView) share_way.findViewById(R.id.tv_qq);
        tv_share_wx = (TextView) share_way.findViewById(R.id.tv_wx);
        tv_cancle = (TextView) share_way.findViewById(R.id.tv_cancel);
        tv_tody = (TextView) share_way.findViewById(R.id.tv_today);
        exitButton = (TextView) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);
        findViewById(R.id.set_about).setOnClickListener(this);
        findViewById(R.id.set_fence).setOnClickListener(this);
        findViewById(R.id.ll_map_set).setOnClickListener(this);
        tv_type_updata_pwd = (TextView)findViewById(R.id.tv_type_updata_pwd);
        tv_type_about = (TextView)findViewById(R.id.tv_type_about);
        // The method reference sends taps to the same onClick as passing this would.
        findViewById(R.id.set_language).setOnClickListener(this::onClick);
        findViewById(R.id.tv_type_switch_map).setOnClickListener(this);
        tv_type_fence = (TextView)findViewById(R.id.tv_type_fence);
        tv_type_share = (TextView)findViewById(R.id.tv_type_share);
        setLanguage();

    }
    /**
     * Called from intView after every view field is assigned, because it writes to those fields.
     */
    public void setLanguage() {
          logOut=getString(R.string.logOut);
          String updata_pwdStr=getString(R.string.updateWordStr);
          String aboutStr=getString(R.string.about);
          String shareStr=getString(R.string.share);
          String fenceStr=getString(R.string.fence_set);
          String canceStr=getString(R.string.cancel);
          String QQStr=getString(R.string.qq);
          String wxStr=getString(R.string.wx);
          String shareTo=getString(R.string.share_to);
        // These two fields are read later by the share cases in onClick.
        sunGps=getString(R.string.titleStr);
        sysyName=getString(R.string.sysmsgStr);
          String setStr=getString(R.string.set);
        setTitle(setStr);
        tv_cancle .setText(canceStr);
        tv_shareQQ.setText(QQStr);
        // The tv_qq entry is hidden, so its onClick branch runs only if the view is made visible
        // again.
        tv_shareQQ.setVisibility(View.GONE);
        tv_share_wx.setText(wxStr);
        tv_type_about.setText(aboutStr);
        tv_type_updata_pwd.setText(updata_pwdStr);
        tv_type_fence.setText(fenceStr);
        tv_type_share.setText(shareStr);
        tv_tody.setText(shareTo);
        exitButton.setText(logOut);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exit_button://退出
                exitlogin();
                break;
            case R.id.set_about://关于我们
                doAcitivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.set_fence://围栏设置
                doAcitivity(new Intent(this, FenceSetAtivity.class));
                break;
            case R.id.set_language:
                doAcitivity(new Intent(this, SetLanguageActivity.class));//语言设置
                break;
            case R.id.set_share://分享
                // showPopwindow returns the window, which is kept so tv_cancel can close it.
                popupWindow= DisplayUtils.showPopwindow(share_way, getWindow(), findViewById(android.R.id.content));
                break;
            case R.id.tv_cancel://取消
                // tv_cancel is inside share_way, which is on screen only after set_share has
                // assigned popupWindow.
                popupWindow.dismiss();
                break;
            case R.id.tv_qq:
                // The share text is "GPS/" followed by the sysmsgStr text, and the title is the
                // titleStr text.
                String qqText="GPS/"+sysyName;
                String qqTitle=sunGps;
                String qqUrl="http://file.weigongju.org/YOUR_APP_ID";
                ShareUtils.QQShare(qqText, qqTitle, imageUrl, qqUrl);
                break;
            case R.id.tv_wx:
                // Same text and title as the tv_qq branch, but with its own link, and sent through
                // WXShare.
                String wxText="GPS/"+sysyName;
                String wxTitle=sunGps;
                String wxUrl="http://appurl.me/YOUR_APP_ID";
                ShareUtils.WXShare(wxText, wxTitle, imageUrl, wxUrl);
                break;
            case R.id.updataPassword:
                doAcitivity(new Intent(this,UpdatePwdActivity.class));
                break;
        }

    }

    public void exitlogin() {
        // Storing an empty token replaces the saved one.
        SPUtil.put("token","");
        Intent intent=new Intent(this, LoginActivity.class);
        // The login screen is started first; the loop then finishes each activity in AppManager's
        // stack, by index.
        startActivity(intent);
        AppManager instance = AppManager.getInstance();
        Stack<Activity> all = instance.getAll();
        for (int i=0;i<all.size();i++){
            Activity activity = all.get(i);
            activity.finish();
        }
    }
}
