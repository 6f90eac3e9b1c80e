package com.lornedor.erp.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.activity.UrlActivity;
import com.lornedor.erp.utils.VersionUtils;
import com.talvanix.core.activity.BaseActivity;

import java.util.Calendar;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_about);
		TextView ver = (TextView) findViewById(R.id.version);
		ver.setText("v" + VersionUtils.getCurrentVersion(this));

		TextView copyright = (TextView) findViewById(R.id.copyright);
		copyright.setText(getString(R.string.text_copyright2, "" + Calendar.getInstance().get(Calendar.YEAR)));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.website).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.website:
			// 官网
			Intent intent = new Intent(this, UrlActivity.class);
			// UrlActivity receives the page title and address through the "title" and "url"
			// extras, and the weibo case below uses the same two keys.
			intent.putExtra("title", getString(R.string.text_title_website));
			intent.putExtra("url", "http://www.studio-portal.example");
			startActivity(intent);
			break;
		case R.id.weibo:
			// 微博
			Intent intent2 = new Intent(this, UrlActivity.class);
			intent2.putExtra("title", getString(R.string.text_title_weibo));
			intent2.putExtra("url", "http://www.studio-portal.example/cn/qrcode.html");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

}
