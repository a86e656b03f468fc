/*
 * Shows a dialog that asks for a login name to share with. Cancel closes it. Confirm with a
 * non-empty name posts a share request, putting the name both at the end of the endpoint URL and
 * in an "account" form field. The dialog closes on either success or error, and on success the
 * context, which must be an AccountMsgActivity, reloads its list of shares. A wait popup stays up
 * while the request runs.
 */
package com.lorrono.operator.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.ui.AccountMsgActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class ShareUserDiagoUtils implements View.OnClickListener{

    private Dialog dialog;
    private EditText ed_login_name;

    private String text;
	public Context context;

	public ShareUserDiagoUtils(Context context) {
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.diglog_share_device, null);
		ed_login_name = (EditText) view.findViewById(R.id.ed_login_name);
		view.findViewById(R.id.tv_ensure).setOnClickListener(this);
		view.findViewById(R.id.tv_cance).setOnClickListener(this);

		dialog = new Dialog(context, R.style.style_loading_dialog);
		dialog.setContentView(view);
		// Constructing the object shows the dialog straight away.
		showDigio();
	}

	public void showDigio() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cance:
				dialog.dismiss();
				break;
			case R.id.tv_ensure:
				// An empty name shows a toast and leaves the dialog open.
				if (TextUtils.isEmpty(ed_login_name.getText().toString())){
					ToastUtils.SingleToastUtil(context,"用户名不能为空");
					return;
				}
				text = ed_login_name.getText().toString();
				toShare();
				break;
		}
	}

	/**
	 * description:给对方用户授权
	 */
	public void toShare() {
		Map<String, String> map = new HashMap<>();
		map.put("account", text);
		OkHttpHelper.postAsyn(NetUrl.usershares + text, map,
				new OkHttpHelper.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					dialog.dismiss();
				}

				@Override
				public void onResponse(String responseResult) {
					dialog.dismiss();
					// The cast fails unless the context passed to the constructor is an
					// AccountMsgActivity.
					AccountMsgActivity accountMsgActivity = (AccountMsgActivity) context;
					accountMsgActivity.getUserShare();
				}

				@Override
				public void onBefore(Request request) {
					// onBefore opens a wait popup and onAfter closes it, so the popup covers the
					// whole request.
					DisplayUtils.inItPopwin(context,
							context.getString(R.string.pleasewait));
				}

				@Override
				public void onAfter() {
					DisplayUtils.closePopwindow();
				}
			}, this);
    }

	public interface IResult {
		void onSuccess();
		void onFaid();
	}
}
