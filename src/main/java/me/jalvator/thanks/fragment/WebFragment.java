/*
 * Shows a web page inside the hosting activity under a back-button header, taking the page URL and
 * header title from the launching intent's "url" and "title" extras. onCreate reads those extras
 * so onCreateHeader and onCreateContent can use them. onCreateContent sets up the WebView with
 * zoom, JavaScript, geolocation and DOM storage, enlarges text except on a fixed set of pages, and
 * installs MyWebViewClient. That client hands mailto links to an email intent, turns an "m" scheme
 * callback into activity result 2, and closes the activity on login-cancel pages.
 */
package me.jalvator.thanks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;

public class WebFragment extends BaseFragment {

    /**
     * Set in onCreate from the "url" extra; getStringExtra returns null when the extra is absent.
     */
    String loadUrl = "";
    WebView webView;
    TextView title;
    String titleStr = "";

    /**
     * Reacts only to the header's back button and closes the current activity through AppManager.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iId = v.getId();
            if (iId == R.id.back) {
                AppManager.getAppManager().finishActivity();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the header and content views are built, so loadUrl and titleStr
        // already hold the extras when those methods use them.
        Intent intent = getActivity().getIntent();
        loadUrl = intent.getStringExtra("url");
        titleStr = intent.getStringExtra("title");
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.header_back_text, container, false);
        // leftBtn is inherited from BaseFragment.
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(titleStr);
        return view;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_layout, container, false);
        webView = (WebView) view.findViewById(R.id.wv_oauth);

        webView.requestFocus();

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls only exists from API 11, so on newer devices pinch zoom stays on
        // while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Overview mode plus a wide viewport makes pages start zoomed out to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        // Geolocation permission data is stored under the app's private files directory.
        settings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        settings.setDomStorageEnabled(true);

        // Pages matching none of these get the largest text size. The first two and last two URLs
        // must match exactly, while the three API paths match anywhere in the URL.
        if (!(loadUrl.equals("https://app.example/user/remind") ||
                loadUrl.equals("https://app.example/admin/user/point") ||
                loadUrl.contains("https://app.example/api/tp/") ||
                loadUrl.contains("https://app.example/api/dp/") ||
                loadUrl.contains("https://app.example/api/pp/") ||
                loadUrl.equals("https://tayori.com/form/e13f72716c0f54a8b3586e3cbc207fe8f2d138cf") ||
                loadUrl.equals("https://tayori.com/faq/9e3360111fccb8402c856cb948e066ea10d07258"))) {
            settings.setTextSize(WebSettings.TextSize.LARGEST);
        }

        webView.requestFocus();
        webView.loadUrl(loadUrl);
        webView.setInitialScale(39);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Passes the activity so the client can launch email intents from it.
        webView.setWebViewClient(new MyWebViewClient(getActivity()));

        webView.setWebChromeClient(new WebChromeClient());

        return view;
    }

    /**
     * Keeps the activity only through a weak reference, so the WebView client does not keep a
     * finished activity alive.
     */
    public class MyWebViewClient extends WebViewClient {

        private final WeakReference<Activity> mActivityRef;

        public MyWebViewClient(Activity activityRef) {
            mActivityRef = new WeakReference<Activity>(activityRef);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Returning true means the app handled the URL and the WebView does not load it. Any URL
         * not caught below falls through to the default behaviour.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (url.startsWith("mailto:")) {
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    activity.startActivity(newEmailIntent(activity, MailTo.parse(url).getTo(), MailTo.parse(url).getSubject(), MailTo.parse(url).getBody(), MailTo.parse(url).getCc()));
                    view.reload();
                    return true;
                }
            } else if (uri.getScheme().equals("m") && uri.getHost().equals("app.example")) {
                String extra1 = uri.getQueryParameter("ret_code");
                String extra2 = uri.getQueryParameter("msg");
                Intent intent = new Intent();
                intent.putExtra("arg0", extra1);
                intent.putExtra("arg1", extra2);
                getActivity().setResult(2, intent);
                AppManager.getAppManager().finishActivity();
                return true;
            } else if (url.contains("api/tp/tp_login_cancel.php") || url.contains("api/dp/dp_login_cancel.php") || url.contains("api/pp/pp_login_cancel.php")) {
                AppManager.getAppManager().finishActivity();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }


        /**
         * The message/rfc822 type offers the intent to apps that handle mail messages.
         */
        private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array, so the single address is wrapped. CC is wrapped the
            // same way.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // CC is added only when the mailto link has one.
            if (cc != null) {
                intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
            }
            intent.setType("message/rfc822");
            return intent;
        }
    }

}
