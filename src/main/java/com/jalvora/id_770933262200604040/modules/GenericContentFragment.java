/*
 * Builds its view in code: a vertical LinearLayout with a TextView for the title on top and a
 * WebView filling the rest with the HTML.
 */
package com.jalvora.id_770933262200604040.modules;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a piece of HTML (argument "html") under its title (argument "title"), e.g. the
 * e-commerce terms from the settings menu.
 */
public class GenericContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getActivity());
        title.setText(getArguments().getString("title"));
        root.addView(title);

        WebView webView = new WebView(getActivity());
        // With a null base URL, relative links and image paths in the HTML have no page to resolve
        // against; the data is read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, getArguments().getString("html"), "text/html", "UTF-8", null);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }
}
