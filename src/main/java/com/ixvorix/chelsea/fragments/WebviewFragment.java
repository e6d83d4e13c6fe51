/*
 * Shows one web page in a WebView. The URL and an optional toolbar title come from the fragment
 * arguments "webview_url" and "webview_title", and HttpUtils.HELP_MENU_URL is the fallback URL.
 * Views are bound in onCreateView and unbound in onDestroyView.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;
import com.ixvorix.chelsea.utils.HttpUtils;

public class WebviewFragment extends Fragment {
    private Unbinder unbinder;

    @BindView(R.id.wvContent)
    WebView wvContent;

    public WebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        // The binding must run before wvContent is used below, because the binder is what sets
        // that field.
        unbinder = ButterKnife.bind(this, rootView);

        String url = null;
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("webview_url");
            String title = args.getString("webview_title");
            // The cast requires the host activity to implement ToolbarTitleListener whenever a
            // title is passed.
            if (title != null) {
                ((ToolbarTitleListener) getActivity()).setToolbarTitle(title);
            }
        }
        // A missing bundle and an absent or empty "webview_url" all end here; for example, url ""
        // loads the help menu URL.
        if (url == null || url.isEmpty()) {
            url = HttpUtils.HELP_MENU_URL;
        }

        // Setting a WebViewClient keeps links that are followed inside this WebView.
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.loadUrl(url);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, wvContent is null and must not be used.
        unbinder.unbind();
    }
}
