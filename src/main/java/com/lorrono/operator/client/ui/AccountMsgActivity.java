/*
 * Account screen that starts two independent requests on creation. An OkHttpHelper GET of
 * NetUrl.PERSONMSG fills the account name and phone, with a wait popup shown around the call. An
 * HttpManager Rx call fetches the share list into myListView and then arms the share button. The
 * two results may arrive in either order, and a failure in either leaves its views as laid out.
 */
package com.lorrono.operator.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.ShareSwipMsgAdapter;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.api.subscriber.ApiSubscriber;
import com.lorrono.operator.client.bean.ShareByMe;
import com.lorrono.operator.client.bean.UserAccount;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.ShareUserDiagoUtils;
import com.lorrono.operator.client.widget.MyListView;

import okhttp3.Request;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户信息界面
 * 
 * 
 */
public class AccountMsgActivity extends AppBaseTitleBarActivity {
	/** 用户账户、邮箱、电话、、权限角色 */
	private TextView userTextView, userEmailTextView, userPhoneTextView,tv_share, userRegirstTextView,
			tv_rolr;

	/** 用户头像 */
	private ImageView userImage;
	private MyListView myListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout);
		setTitle(getResources().getString(R.string.Myinformation));

		FontHelper.injectFont(findViewById(android.R.id.content));

		userTextView = (TextView) findViewById(R.id.account_userName);
		userEmailTextView = (TextView) findViewById(R.id.account_email);
		userPhoneTextView = (TextView) findViewById(R.id.account_phone);
		tv_share = (TextView) findViewById(R.id.tv_share);
		userRegirstTextView = (TextView) findViewById(R.id.account_regirest_time);
		userImage = (ImageView) findViewById(R.id.account_userImage);
		tv_rolr = (TextView) findViewById(R.id.account_role);
		myListView= (MyListView) findViewById(R.id.mylist);
		// Both calls start here without waiting on each other; neither uses the other's result.
		GetAccountMessage();
		getUserShare();
	}

	/**
	 * 获取信息
	 * 
	 */
	private void GetAccountMessage() {


		OkHttpHelper.getAsyn(NetUrl.PERSONMSG,
				new OkHttpHelper.ResultCallback<UserAccount>() {
					@Override
					public void onResponse(UserAccount response) {
						// Only account and phone are taken from the response; the head image is
						// always the bundled ic_head resource.
						UserAccount.DataBean data = response
								.getData();
						/*账户*/
						String account = data.getUser().getAccount();
						userTextView.setText(account);
						/*手机号*/
						String phone = data.getUser().getPhone();
						userPhoneTextView.setText(phone);
						userImage.setImageResource(R.mipmap.ic_head);

					}



					@Override
					public void onError(Request request, Exception e) {

					}
					@Override
					public void onAfter() {
						DisplayUtils.closePopwindow();
					}
					@Override
					public void onBefore(Request request) {
						String load = "请等待";
						DisplayUtils.inItPopwin(AccountMsgActivity.this, load);
					}
				});
	}
	public void getUserShare(){
		// subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
		// onSuccess where views may be touched.
		HttpManager.getInstance().getShareOtherUser()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ApiSubscriber<ShareByMe>() {

					@Override
					public void onSuccess(ShareByMe shareUserBean) {
					ShareSwipMsgAdapter  shareSwipMsgAdapter = new ShareSwipMsgAdapter(AccountMsgActivity.this,shareUserBean.getData());
						myListView.setAdapter(shareSwipMsgAdapter);
						// The share button gets its listener only after a successful load, so it
						// does nothing before that or after a failure; each success replaces the
						// listener.
						tv_share.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Constructing the helper is the whole action; the instance is not
								// kept.
								new ShareUserDiagoUtils(AccountMsgActivity.this);

							}
						});
					}

					@Override
					public void onFail(Throwable e) {

					}

					@Override
					public void onCompletedLoad() {

					}

					@Override
					public void onStartload() {

					}
				});
	}
}
