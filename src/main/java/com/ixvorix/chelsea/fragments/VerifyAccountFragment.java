/*
 * Screen that shows the account's email inside the text_verify_account message and sends the user
 * back to welcomeFragment when the button is tapped.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixvorix.chelsea.R;

public class VerifyAccountFragment extends Fragment {
    private Unbinder unbinder;
    /**
     * Kept so the click handler can find the NavController from this view.
     */
    private View rootView = null;

    @BindView(R.id.tvVerifyText)
    TextView tvVerifyText;
    @BindView(R.id.btnBackToLogin)
    Button btnBackToLogin;

    public VerifyAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verify_account, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Falls back to an empty string when there are no arguments or no email key.
        String email = getArguments() != null ? getArguments().getString("email", "") : "";
        tvVerifyText.setText(getString(R.string.text_verify_account, email));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btnBackToLogin)
    public void backToLogin() {
        // With inclusive false, this pops every destination above welcomeFragment and keeps it on
        // top; nothing is popped if it is not on the back stack.
        Navigation.findNavController(rootView).popBackStack(R.id.welcomeFragment, false);
    }
}
