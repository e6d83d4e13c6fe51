/*
 * Screen that inflates fragment_about, binds its version label with ButterKnife, sets the toolbar
 * title through the host activity and shows the app's version name. Binding is released again in
 * onDestroyView.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvorix.chelsea.BuildConfig;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;

public class AboutFragment extends Fragment {
    private Unbinder unbinder;

    @BindView(R.id.tvAboutVersion)
    TextView tvVersion;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding must come before tvVersion is used below, and the host activity must implement
        // ToolbarTitleListener, or the cast that follows throws ClassCastException.
        unbinder = ButterKnife.bind(this, rootView);

        ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.title_about));
        // BuildConfig.VERSION_NAME is formatted into the text_version string resource.
        tvVersion.setText(getString(R.string.text_version, BuildConfig.VERSION_NAME));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears tvVersion once the view is gone; a second unbind would throw
        // IllegalStateException.
        unbinder.unbind();
    }
}
