/*
 * Shows the web page passed in the intent's "url" extra, titled with its "title" extra or a
 * default when that is empty. Links are split by host: pages on detailUrl's host load inside the
 * WebView, while other hosts and mailto:, geo: and tel: links are handed to the system through
 * ACTION_VIEW. The title bar's back arrow and the hardware back key both step back through the
 * WebView's history first. They close the activity only when there is nowhere left to go.
 */
package com.hp.sunshinedoctorapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.myInterface.AndroidToastForJs;

/**
 * 内容详情页
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

    private String tag = "WebViewActivity";
    private Context context;
    private View mainView;
    private WebView webView;
    private RelativeLayout includeLayout; // titleBar布局
    private TextView titleText;
    private ImageView imgView, imgView2;
    private EditText commentEdit;
    private Button sendBtn;
    private Intent intent;
    private InputMethodManager imm; // 软键盘管理类

    private String userId, token, detailUrl, title, commentContent;
    private ConnectNet connectNet;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;
        intent = getIntent();
        // detailUrl must be non-null, because it is loaded directly and is parsed and compared in
        // shouldOverrideUrlLoading.
        detailUrl = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        MyLog.e(tag, "url:  " + detailUrl);
        connectNet = new ConnectNet(context);
        initView();
    }

    public void initView() {
        mainView = findViewById(R.id.activity_webview_main);

        includeLayout = (RelativeLayout) findViewById(R.id.activity_webview_title);
        imgView = (ImageView) includeLayout.findViewById(R.id.common_left_img);
        imgView.setImageResource(R.drawable.back);
        imgView.setVisibility(View.VISIBLE);
        imgView.setOnClickListener(this);
        titleText = (TextView) includeLayout.findViewById(R.id.common_title_text);
        if (TextUtils.isEmpty(title)) {
            titleText.setText("内容详情");
        } else {
            titleText.setText(title);
        }

        webView = (WebView) findViewById(R.id.activity_webView);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // Pages are always fetched from the network rather than the cache. JavaScript is on, so
        // pages can reach the AndroidToastForJs object under the name "JavaScriptInterface".
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidToastForJs(context), "JavaScriptInterface");
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("GBK");
        // 设置是否加载图像资源
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MyLog.e(tag, "onPageStarted webView.canGoBack()  " + webView.canGoBack());
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MyLog.e(tag, "onPageFinished webView.canGoBack()  " + webView.canGoBack());
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.e(tag, "内部点击事件，url：  " + url);
                // 其他网站的链接交给系统浏览器打开，JavaScriptInterface只给详情页所在的网站
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(detailUrl).getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    MyLog.e(tag, "detailUrl.equals(url)：  " + detailUrl.equals(url));
                    // A link to detailUrl while that exact page is showing refreshes it in place;
                    // any other same-host address is loaded normally.
                    if (detailUrl.equals(url) && url.equals(view.getUrl())) {
                        view.reload();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            public boolean shouldOverrideKeyEvent(WebView view, android.view.KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }
        });

        // Progress runs from 0 to 100 and is only logged; nothing on screen shows it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    MyLog.e(tag, "网页加载完成");
                } else {
                    MyLog.e(tag, "网页加载中： " + newProgress);
                }
            }
        });

        webView.loadUrl(detailUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_left_img: // 返回按钮点击退出事件
            // Same rule as the back key in onKeyDown: go back in history while possible, otherwise
            // close.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }

            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyLog.e(tag, "onKeyDown webView.canGoBack()  " + webView.canGoBack());

        // Other keys, and Back with no history left, fall through to the default handling, which
        // finishes the activity on Back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
