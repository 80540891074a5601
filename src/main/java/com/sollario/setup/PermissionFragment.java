package com.sollario.setup;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.b.q;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollario.gesturelock.R;
import com.sollario.gesturelock.StartActivity;
import com.sollario.util.PrefsStore;

public class PermissionFragment extends q {


    private Button okButton;
    PrefsStore prefsStore;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_permission, container, false);

        prefsStore = new PrefsStore();

        okButton = (Button) v.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("permission", " " + prefsStore.getString2(a(R.string.PreferenceName),
                        a(R.string.isPermission), g()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(g()))
                        ((StartActivity) g()).showStep(4);
                    else
                        ((StartActivity) g()).showStep(3);
                } else {
                    ((StartActivity) g()).showStep(4);
                }
            }
        });

        return v;
    }
}
