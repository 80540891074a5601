/*
 * Launcher screen. On creation it starts the push registration service, then waits for the start
 * button to open StartActivity. Back opens the exit screen instead of just closing.
 */
package com.sollario.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sollario.gcm_notification.RegistrationIntentService;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startService(new Intent(this, RegistrationIntentService.class));

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
        // Finishing after starting ExitActivity keeps this screen from sitting beneath it.
        finish();
    }
}
