package com.sysavan.gemorolib.social.hyves;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.social.SocialGlobals;

public class LoginDialog extends Dialog {
    private final String url;
    private final HyvesAPIHandler.OnLoginComplete onLoginComplete;
    private ProgressDialog spinner;
    private WebView webView;
    private LinearLayout content;

    public LoginDialog(Context context, String url, HyvesAPIHandler.OnLoginComplete onLoginComplete) {
        super(context);
        this.url = url;
        this.onLoginComplete = onLoginComplete;
    }
    
    private class HyvesWebViewClient extends WebViewClient {
    	
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Must match the callback string that HyvesAPIHandler passes when it requests the
	        // token.
	        if (url.startsWith("connect://success")) {
	            Bundle values = GenUtil.parseUrl(url, "connect");
	            onLoginComplete.loginComplete(values);
	            // The page load that led here never finishes, so its spinner is closed too.
	            spinner.dismiss();
	            dismiss();
	            // Returning true stops the WebView from trying to load the connect scheme.
	            return true;
	        }
	        // Any other URL is loaded by the WebView itself, which fires onPageStarted and
	        // onPageFinished.
	        return false;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        spinner.show();
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        spinner.dismiss();
	    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before buildWebView starts the load, because onPageStarted calls show on it.
        spinner = new ProgressDialog(getContext());
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getContext().getResources().getString(R.string.hyvesLoadingLoginPage));
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Window features must be requested before content is added, so this comes before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // content must exist first, because buildWebView adds the WebView to it.
        buildWebView();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Width below height selects portrait; a square display falls to landscape.
        float[] dimensions = (display.getWidth() < display.getHeight()) ? SocialGlobals.LoginDialogGUI.DIMENSIONS_PORTRAIT : SocialGlobals.LoginDialogGUI.DIMENSIONS_LANDSCAPE;
        // Dimensions are in dp and converted to pixels, e.g. 200 at density 1.5 becomes 300
        // pixels.
        addContentView(content, new FrameLayout.LayoutParams((int) (dimensions[0] * scale), (int) (dimensions[1] * scale)));
    }

    private void buildWebView() {
    	webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new HyvesWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Fills the content layout, so the WebView takes the dialog's computed size.
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        content.addView(webView);
    }
}
