/*
 * Screen with a text box whose contents are handed to an email app. The send button opens a system
 * chooser with an ACTION_SEND intent carrying the app name as subject and the typed text as body.
 */
package com.ixvorix.chelsea.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;

public class FeedbackFragment extends Fragment {
    private Unbinder unbinder;

    @BindView(R.id.etFeedback)
    EditText etFeedback;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Binding must come before etFeedback is used, and the host activity must implement
        // ToolbarTitleListener, or the cast that follows throws ClassCastException.
        unbinder = ButterKnife.bind(this, rootView);

        ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.title_feedback));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Called through the binding's click listener on btnSendFeedback.
     */
    @OnClick(R.id.btnSendFeedback)
    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the offered targets to apps that handle email messages;
        // no recipient is set, so the user enters one there.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The text is sent as typed, an empty box included.
        intent.putExtra(Intent.EXTRA_TEXT, etFeedback.getText().toString());
        // The chooser makes the system show its picker on every send, titled with the send string.
        startActivity(Intent.createChooser(intent, getString(R.string.send)));
    }
}
