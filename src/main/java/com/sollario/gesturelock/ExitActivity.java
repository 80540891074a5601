/*
 * Exit confirmation screen that also offers a three-column grid of app entries. onCreate keeps the
 * list hidden, then shows the entries held in AppConfig.cachedApps or, if there are none, asks
 * AppListLoader for them with this activity as the callback. onAppsLoaded caches and shows a
 * non-empty result. Yes finishes this screen; No returns to SplashActivity with a custom
 * animation.
 */
package com.sollario.gesturelock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.adapter.AppListAdapter;
import com.sollario.model.AppItem;
import com.sollario.network.AppListLoader;
import com.sollario.util.AppConfig;

import java.util.ArrayList;

public class ExitActivity extends Activity implements AppListLoader.AppListCallback {

    TextView noButton, yesButton;
    LinearLayout confirmLayout;
    RecyclerView appList;
    GridLayoutManager layoutManager;
    AppListAdapter adapter;

    private void initViews() {
        confirmLayout = (LinearLayout) findViewById(R.id.llConfirmExit);
        yesButton = (TextView) findViewById(R.id.btnYes);
        noButton = (TextView) findViewById(R.id.btnNo);

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            // ActivityOptions.makeCustomAnimation and startActivity with an options bundle need
            // API level 16.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        SplashActivity.class);
                // If SplashActivity is already in the task, the activities above it are removed
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle animationBundle = ActivityOptions
                        .makeCustomAnimation(getApplicationContext(),
                                R.anim.animation1, R.anim.animation2).toBundle();
                startActivity(intent, animationBundle);
                finish();
            }
        });
    }

    private void loadApps() {
        AppListLoader loader = new AppListLoader();
        // The result arrives later through onAppsLoaded.
        loader.fetchApps(this, "holiday_app_studio_exit-1", 2);
    }

    /**
     * Called either from onCreate with cached items or from onAppsLoaded; each call builds a new
     * adapter.
     */
    private void showApps(ArrayList<AppItem> items) {
        appList.setVisibility(View.VISIBLE);
        adapter = new AppListAdapter(this, items);
        appList.setAdapter(adapter);
        appList.setLayoutManager(layoutManager);
    }

    /**
     * Back does nothing, so the user must choose Yes or No.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        appList = (RecyclerView) findViewById(R.id.rvAppList);
        appList.setHasFixedSize(true);
        appList.setVisibility(View.GONE);
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        if (AppConfig.cachedApps.size() > 0) {
            showApps(AppConfig.cachedApps);
        } else {
            loadApps();
        }
        initViews();
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> items) {
        // Null or empty results are ignored, which leaves the list hidden and the cache empty, so
        // the next onCreate fetches again.
        if (items != null && items.size() > 0) {
            AppConfig.cachedApps = items;
            showApps(items);
        }
    }
}
