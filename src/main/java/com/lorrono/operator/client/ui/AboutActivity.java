/*
 * About screen that shows the app version from AppVersionUtils and applies FontHelper's font to
 * the content view and the remark view. Tapping the remark opens the app's store page.
 */
package com.lorrono.operator.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.utils.AppVersionUtils;
import com.lorrono.operator.client.utils.FontHelper;

/**
 * 关于界面
 */
public class AboutActivity extends AppBaseTitleBarActivity {
	/** 版本号 */
	private TextView tv_version;
	private ImageView qr_imageView;
	private ImageView loge_iv ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		FontHelper.injectFont(findViewById(android.R.id.content));
		tv_version = (TextView) findViewById(R.id.version);
		qr_imageView=(ImageView)findViewById(R.id.qr_imageView);
		tv_version.setText(AppVersionUtils.getVersion(this));

		loge_iv =(ImageView) findViewById(R.id.log_url);
		View view = findViewById(R.id.remark);
		setTitle(getString(R.string.aboutStr));
		FontHelper.injectFont(view);
		// Tapping the remark opens this app's store page through a market: URI built from the
		// package name, when an app on the phone handles such links.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The store page opens in its own task rather than on top of this screen's task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Without this resolveActivity check, startActivity would throw
				// ActivityNotFoundException on phones with no market: handler; here the tap simply
				// does nothing.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		});
		
	}

	
	
}
