/*
 * Shows a bottom dialog holding a WebView that loads the server's verification page from
 * ServerConfig.getApiUrl() plus a fixed path. The page reports back through a JsBridge registered
 * as "jsinterface". A success call dismisses the dialog and hands three strings to the
 * VerifyCallback. An error call only logs and shows a short toast, leaving the dialog open.
 * setVerifyCallback must be called before success arrives, or the result is dropped and the dialog
 * stays up.
 */
package com.melrato.app.widget.dialog;

import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melrato.app.R;
import com.melrato.app.widget.ZXBottomFullDialog;

import app.network.ServerConfig;

public class RiskControlDialog extends ZXBottomFullDialog {
    public final String tag = "RiskControlDialog";
    public WebView webView;
    public VerifyCallback verifyCallback;



    @Override
    public String getDialogTag() {
        return "RiskControlDialog";
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = inflater.inflate(R.layout.dialog_risk_control2,container,false);
        initViews(contentView);
        return contentView;
    }

    /**
     * Shows the dialog under the same tag that getDialogTag returns.
     */
    @Override
    public void showDialog(FragmentManager fragmentManager){
        super.show(fragmentManager,getDialogTag());
    }

    public void initViews(View contentView){
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView = contentView.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        // Password saving is turned off only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(false);
        // The bridge is added only on API 17 and above; on older devices the page has no
        // jsinterface object and cannot report a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsBridge(), "jsinterface");
        }
        // Removes any JavaScript interfaces registered under these three names.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.setWebViewClient(new WebViewClient(){

            // Loads every link inside this same WebView; returning true tells the WebView the
            // navigation is handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(ServerConfig.getApiUrl() + "sms/getAfsHtmlForApp");
    }

    public void setVerifyCallback(VerifyCallback callback){
        this.verifyCallback = callback;
    }

    /**
     * WebView calls these methods on a background thread, so any UI work is posted to the view's
     * thread.
     */
    public class JsBridge{
        /**
         * Expects at least three strings, read in order as token, sig and sessionId; the dialog is
         * dismissed before the callback runs.
         */
        @JavascriptInterface
        public void onVerifySuccess(String[] strings){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if(verifyCallback != null){
                        dismiss();
                        verifyCallback.onVerifyResult(strings[0],strings[1],strings[2]);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onVerifyError(String str){
            // The log tag marks a failed slider verification, and the page's message is logged
            // unchanged.
            Log.d("风控滑块验证失败",str);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),"验证失败",Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public String getScene(){
            return "";
        }

    }

    public interface VerifyCallback{
        void onVerifyResult(String token,String sig,String sessionId);
    }
}
