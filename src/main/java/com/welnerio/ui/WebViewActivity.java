/*
 * Shows a web page in a WebView, using the url and title passed as intent extras. A progress bar
 * follows the load progress, and Back walks the page history before closing. The page loads only
 * when the network is available; otherwise a toast is shown and nothing loads.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.R;

public class WebViewActivity extends Activity implements View.OnClickListener
{

	private WebView wvFAQ;
	public View viewFAQ;
	String url, title;
	private TextView txtTitle;
	private ImageView img_back;
	private ProgressBar progressBarFAQ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		// Both values are read from getExtras(), so the starting intent must carry extras.
		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");

		txtTitle = (TextView) findViewById(R.id.txt_titleweb);
		img_back = (ImageView) findViewById(R.id.img_back);

		txtTitle.setText(title);
		img_back.setOnClickListener(this);

		progressBarFAQ = (ProgressBar) findViewById(R.id.progressBarFAQ);
		progressBarFAQ.setMax(100);

		wvFAQ = (WebView) findViewById(R.id.wvFAQ);
		// JavaScript is enabled so scripted pages work.
		wvFAQ.getSettings().setJavaScriptEnabled(true);
		wvFAQ.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		wvFAQ.setWebChromeClient(new WebChromeClient()
		{

			// Progress runs from 0 to 100, matching the setMax(100) above.
			public void onProgressChanged(WebView view, int progress)
			{
				progressBarFAQ.setProgress(progress);
			}
		});

		wvFAQ.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
			{
				// Keys go to the page (a form field, for example); false lets the WebView handle them.
				return false;
			}

			// Each new page shows the bar again and resets it to 0.
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				progressBarFAQ.setVisibility(View.VISIBLE);
				progressBarFAQ.setProgress(0);
				super.onPageStarted(view, url, favicon);
			}

			// Hides the bar once the page finishes.
			public void onPageFinished(WebView view, String url)
			{
				progressBarFAQ.setVisibility(View.GONE);
				progressBarFAQ.setProgress(100);
				super.onPageFinished(view, url);
			}
		});

		if (CommonUtils.isNetworkAvailable(this))
		{
			progressBarFAQ.setProgress(0);
			wvFAQ.loadUrl(url);

		}
		else
		{
			new ToastUtils(this).showToast(getResources().getString(R.string.internet_alert));
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == img_back)
		{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Handles only key-down Back presses: the WebView goes back one page if it has history,
		// otherwise the activity finishes. Returning true consumes the key, and other keys get the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				if (wvFAQ.canGoBack() == true)
					wvFAQ.goBack();
				else
					finish();

				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
}
