/*
 * Shows one web page in a ZXWebView inside a Fragment, with the URL passed through newInstance as
 * an argument. onViewCreated binds the views, drives the progress bar from the WebView's load
 * callback and loads the URL if one was given. The host's back handling calls goBackIfPossible,
 * and the lifecycle methods forward resume, pause and destroy to the WebView.
 */
package com.melrato.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrato.app.widget.ZXWebView;

/**
 * 内嵌网页（BrowerActivity 的 Fragment 版本），网址由 newInstance 传入。
 */
public class BrowerFragment extends Fragment {

    public static final String PARAM_URL = "param_url";

    /**
     * Both views are set in onViewCreated; webView goes back to null in onDestroyView, which is
     * why later methods check it.
     */
    public ZXWebView webView;
    public ProgressBar progressBar;

    public static BrowerFragment newInstance(String url) {
        BrowerFragment fragment = new BrowerFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brower, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
        webView.setLoadCallBack(new ZXWebView.LoadCallback() {
            @Override
            public void onTitle(String title) {
            }

            @Override
            public void onProgress(int progress) {
                // Any progress of 100 or more hides the bar; lower values show it and set its
                // progress, e.g. 40 gives a bar at 40.
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        // A missing argument Bundle or URL leaves the WebView blank instead of failing.
        String url = getArguments() != null ? getArguments().getString(PARAM_URL) : null;
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 网页能后退时后退并返回 true；否则返回 false，由宿主自行关闭。
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Destroyed before super.onDestroyView and nulled, so goBackIfPossible, onResume and
            // onPause do nothing once the view is gone.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
