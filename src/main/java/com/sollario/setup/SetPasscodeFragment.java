/*
 * Shows the set-passcode setup step. Its button asks the host StartActivity to show step 2.
 * hideButton can be called only after onCreateView, because that is where createButton is
 * assigned.
 */
package com.sollario.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollario.gesturelock.R;
import com.sollario.gesturelock.StartActivity;

public class SetPasscodeFragment extends Fragment {

    private Button createButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_passcode, container, false);
        createButton = (Button) v.findViewById(R.id.btnCreate);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartActivity)getActivity()).showStep(2);
            }
        });
        return v;
    }


    public void hideButton() {
        createButton.setVisibility(View.GONE);
    }
}
