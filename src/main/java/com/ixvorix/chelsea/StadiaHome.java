/*
 * Runs the main screen as a portrait-locked activity that binds its toolbar and bottom navigation
 * bar. It then connects both to the controller of the main navigation host, so moving between
 * destinations updates the title, the up button and the selected tab. Only the home destination is
 * top level, so every other destination shows an up arrow, and presses on it are passed to the
 * controller by onSupportNavigateUp. Callers can also set the toolbar title directly through the
 * title listener interface.
 */
package com.ixvorix.chelsea;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;

import java.util.HashSet;
import java.util.Set;

public class StadiaHome extends AppCompatActivity implements ToolbarTitleListener {

    public static final String DEVICE_ID = "device_id";
    public static final String TO_ORDER_SUCCESS = "to_order_success";

    public static String FRAGMENT_POSITION_PARAM = "position";
    public static String GOTO_PAYMENT_PARAM = "goto_payment";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigationView;
    private Unbinder unbinder;
    private AppBarConfiguration appBarConfiguration;
    /**
     * Destination ids treated as top level; the up arrow is hidden on these and shown on all
     * others.
     */
    private final Set<Integer> topLevelFragments =
            new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stadia_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        unbinder = ButterKnife.bind(this, this);
        setupNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields, so the toolbar is null afterwards and setToolbarTitle must
        // not be called after this point.
        unbinder.unbind();
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this,
                R.id.navigation_host_main);
        // Falls back to the default up handling when the controller does not navigate, for example
        // on the home destination.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    private void setupNavigation() {
        // setupNavigation must run after setContentView, since these lookups and findNavController
        // need the inflated layout.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        topLevelFragments.add(R.id.homeFragment);

        appBarConfiguration = new AppBarConfiguration.Builder(topLevelFragments).build();

        bottomNavigationView = findViewById(R.id.bottom_navigation);

        NavController navController = Navigation.findNavController(this, R.id.navigation_host_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }
}
