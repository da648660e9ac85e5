/*
 * Shows the page named by the url extra in a WebView. The title bar is revealed only when a title
 * extra is present and show_title is true; otherwise the title view keeps its layout visibility.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.tellanor.client.R;

/**
 * 显示一个网页（推荐位广告、活动页），有标题时显示标题
 */
public class AdvertisementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		String title = getIntent().getStringExtra("title");
		TextView titleText = (TextView) findViewById(R.id.advertisement_title_tv);
		if (title != null && getIntent().getBooleanExtra("show_title", false)) {
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
		}
		WebView webView = (WebView) findViewById(R.id.advertisement_webview);
		// A plain WebViewClient makes link clicks load inside this WebView instead of being handed
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
