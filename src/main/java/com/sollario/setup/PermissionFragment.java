/*
 * Shows the permission setup step and chooses the next step when OK is tapped. On Android 6.0 (M)
 * and later, it goes to step 4 if the app may already draw overlays and to step 3 otherwise. Older
 * versions have no runtime overlay permission, so they go straight to step 4. The host must be
 * StartActivity.
 */
package com.sollario.setup;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollario.gesturelock.R;
import com.sollario.gesturelock.StartActivity;
import com.sollario.util.PrefsStore;

public class PermissionFragment extends Fragment {


    private Button okButton;
    PrefsStore prefsStore;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_permission, container, false);

        prefsStore = new PrefsStore();

        okButton = (Button) v.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logs the stored isPermission value; it has no effect on which step is
                // chosen.
                Log.e("permission", " " + prefsStore.getString(getString(R.string.PreferenceName),
                        getString(R.string.isPermission), getActivity()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(getActivity()))
                        ((StartActivity) getActivity()).showStep(4);
                    else
                        ((StartActivity) getActivity()).showStep(3);
                } else {
                    ((StartActivity) getActivity()).showStep(4);
                }
            }
        });

        return v;
    }
}
