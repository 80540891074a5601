/*
 * Records a drawn gesture and then checks later drawings against it. In the first phase a
 * GestureListener waits for a stroke at least 120 units long. When one arrives, it copies a
 * snapshot into gestureImage, saves the stroke into a GestureLibrary backed by the "gestures" file
 * in the app's files directory, and switches the overlay to OnGesturePerformedListener.
 * onGesturePerformed then asks the library to recognize each new stroke and returns RESULT_OK when
 * the top prediction scores above 3.0. The cancel image deletes the file and returns to the first
 * phase.
 */
package com.sollario.gesturelock;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements GestureOverlayView.OnGesturePerformedListener {



    private Gesture currentGesture;
    private GestureOverlayView gestureOverlay;
    private ImageView gestureImage;
    private ImageView cancelImage;
    private LinearLayout cancelLayout;
    private GestureLibrary gestureLibrary;
    private File gestureFile;
    private TextView createText;
    /**
     * Shared with LockActivity, which reads it to choose its exit and sets it back to false.
     */
    public static boolean lockVerified = false;

    /**
     * Stops any fade already running on the overlay, then clears the drawn stroke with a fade.
     */
    public void clear(View v) {
        GestureOverlayView gesture = (GestureOverlayView)findViewById(R.id.gestureOverlayView);
        gesture.cancelClearAnimation();
        gesture.clear(true);
    }

    /**
     * Builds a library on gestureFile each time and adds the stroke under one fixed name before
     * saving. With no current gesture nothing is saved and RESULT_CANCELED is set.
     */
    public void saveGesture() {
        if (currentGesture != null) {
            this.gestureLibrary= GestureLibraries.fromFile(gestureFile);
               gestureLibrary.addGesture("Gesture Password", currentGesture);
               gestureLibrary.save();
           }
           else
               setResult(RESULT_CANCELED);
    }



    @Override
    public void onBackPressed() {
        // Back opens SettingActivity and closes this screen.
        startActivity(new Intent(this, SettingActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One fixed path, used both by saveGesture and by the cancel action's delete.
        gestureFile = new File(getFilesDir(), "gestures");
        setContentView(R.layout.activity_main);

        gestureOverlay = (GestureOverlayView)findViewById(R.id.gestureOverlayView);
        // Starts in recording mode; recognition is attached only after a long enough stroke.
        gestureOverlay.addOnGestureListener(new GestureListener());
        gestureImage = (ImageView)findViewById(R.id.ivGesture);
        cancelImage=(ImageView)findViewById(R.id.ivCancle);

        cancelLayout = (LinearLayout)findViewById(R.id.llCancleGesture);
        createText=(TextView)findViewById(R.id.txtCreateGetusre);

        cancelImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops the gesture and library and deletes the file, then swaps the perform
                // listener back for a fresh recording listener so the next long stroke is recorded
                // again.
                currentGesture = null;
                gestureLibrary = null;
                gestureFile.delete();
                cancelLayout.setVisibility(View.GONE);
                createText.setText("Create New Gesture");
                gestureOverlay.removeAllOnGesturePerformedListeners();
                gestureOverlay.addOnGestureListener(new GestureListener());

            }
        });
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // Any exception, including one from a library that was never built, is logged and the
        // stroke is ignored.
        try {
            ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
            // Only the top prediction counts, and it must score above 3.0; a best score of 2.5
            // leaves the activity open.
            if (predictions.size() > 0 && predictions.get(0).score > 3.0) {
                Toast.makeText(MainActivity.this, predictions.get(0).name, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            Log.e("error", " " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored gesture is drawn through post, so it runs from the overlay's message queue
        // rather than during restore.
        currentGesture = savedInstanceState.getParcelable("gesture");
        if (currentGesture != null) {
            final GestureOverlayView overlay = (GestureOverlayView)findViewById(R.id.gestureOverlayView);
            overlay.post(new Runnable() {

                @Override
                public void run() {
                    overlay.setGesture(currentGesture);

                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null gesture is stored under "gesture", the same key that
        // onRestoreInstanceState reads.
        if(currentGesture!=null)
            outState.putParcelable("gesture",currentGesture);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private class GestureListener implements GestureOverlayView.OnGestureListener {

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {

        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            currentGesture = overlay.getGesture();
            // Strokes shorter than 120 are cleared without animation and do not change the mode.
            if( currentGesture.getLength() < 120.0f ) {
                overlay.clear(false);
            } else {
                // Removing the listeners ends the recording phase. The drawing cache is turned on
                // only long enough to copy it into a separate bitmap, so turning it off does not
                // affect the image shown.
                gestureOverlay.removeAllOnGestureListeners();
                gestureOverlay.setDrawingCacheEnabled(true);
                createText.setText("Confirm Gesture");
                Bitmap bm = Bitmap.createBitmap(gestureOverlay.getDrawingCache());
                gestureOverlay.setDrawingCacheEnabled(false);
                gestureImage.setImageBitmap(bm);
                saveGesture();
                gestureOverlay.addOnGesturePerformedListener(MainActivity.this);
                cancelLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
           // Each new stroke starts with no gesture until onGestureEnded reads one from the
           // overlay.
           currentGesture = null;
        }

    }

}
