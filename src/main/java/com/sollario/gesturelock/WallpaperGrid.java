/*
 * Lets the user choose a wallpaper from a bundled grid or from an image picked in the gallery, and
 * records the choice in shared preferences. A grid tap stores the source "wallpapergrid" and the
 * item position, also copied to AppConfig.selectedPosition, then closes. A gallery pick stores the
 * source "gallery" and the image itself as a Base64 JPEG string. Both AppConfig preference handles
 * are opened in onCreate on the same "time" file, so all these keys live together and the handles
 * must be set before any handler runs.
 */
package com.sollario.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollario.adapter.WallpaperAdapter;
import com.sollario.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WallpaperGrid extends Activity {

    ArrayList<String> imagePaths = new ArrayList<>();
    ImageView backButton,galleryButton;
    private Bitmap wallpaperBitmap;
    /**
     * Request code for the gallery chooser; as a final constant it can serve as the case label in
     * onActivityResult.
     */
    private final int galleryRequestCode = 1;

    private void openGalleryPicker(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"),galleryRequestCode);
    }

    /**
     * Only a successful gallery pick is handled. The source flag is written before the image
     * loads, so when loading throws, the source reads gallery while image_data keeps its earlier
     * value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case galleryRequestCode:
                    SharedPreferences.Editor sourcePreferenceEditor = AppConfig.sourcePrefs.edit();
                    sourcePreferenceEditor.putString("imageFrom","gallery");
                    sourcePreferenceEditor.apply();

                    Uri selectedImageUri = data.getData();
                    Log.e("uri",""+selectedImageUri);
                    try {

                        wallpaperBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encoding at JPEG quality 100 and then as Base64 turns the image into text
                    // that fits a string preference; its length grows with the image.
                    wallpaperBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    Log.e("encodedImage",""+encodedImage);

                    SharedPreferences.Editor encodedImageDataPreferenceEditor = AppConfig.imageDataPrefs.edit();
                    encodedImageDataPreferenceEditor.putString("image_data",encodedImage);
                    Log.e("imagedata", "" +encodedImage);
                    encodedImageDataPreferenceEditor.apply();

                    Toast.makeText(this,"wallpaper set",Toast.LENGTH_SHORT).show();

                    break;


            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper_grid);

        // Both handles open the same file, so source, position and image data share one store;
        // they are assigned here before any click or result uses them.
        AppConfig.imageDataPrefs = getSharedPreferences("time", MODE_PRIVATE);
        AppConfig.sourcePrefs = getSharedPreferences("time", MODE_PRIVATE);

        backButton = (ImageView)findViewById(R.id.ivBack);
        galleryButton = (ImageView)findViewById(R.id.ivGallery);
        GridView grid= (GridView) findViewById(R.id.wallpapergridview);
        grid.setAdapter(new WallpaperAdapter(this,WallpaperGrid.this));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryPicker();
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                SharedPreferences.Editor sourcePreferenceEditor = AppConfig.sourcePrefs.edit();
                sourcePreferenceEditor.putString("imageFrom","wallpapergrid");
                sourcePreferenceEditor.apply();
                  // The position is kept both in a static field for this process and in
                  // preferences, which persist.
                  AppConfig.selectedPosition = position;
                SharedPreferences.Editor numberPreferenceEditor = AppConfig.imageDataPrefs.edit();
                numberPreferenceEditor.putInt("position",position);
                numberPreferenceEditor.apply();

                Toast.makeText(WallpaperGrid.this,"Wallpaper set",Toast.LENGTH_SHORT).show();
                finish();


            }
        });

    }


}
