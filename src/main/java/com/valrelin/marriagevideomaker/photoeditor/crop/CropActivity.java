/*
 * Connects four buttons to a crop view. The rotate buttons turn the image a quarter turn either
 * way, and back leaves without setting a result. Next stores the crop and returns RESULT_OK.
 */
package com.valrelin.marriagevideomaker.photoeditor.crop;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;

// Crops the picture cached under "Crop" to a square, after any rotation, and puts the result back
// under the same key.
public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_crop_activity);
        cropImageView = findViewById(R.id.cropImageView);
        // A 1:1 custom ratio keeps the crop frame square however the user drags it.
        cropImageView.setCustomRatio(1, 1);
        cropImageView.setImageBitmap(MyApplication.MyApp().GetBitmap("Crop"));
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        findViewById(R.id.vi_rotate_left).setOnClickListener(this);
        findViewById(R.id.vi_rotate_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.vi_rotate_left) {
            cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
        } else if (id == R.id.vi_rotate_right) {
            cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        } else if (id == R.id.top_bar_next_button && cropImageView.getImageBitmap() != null) {
            MyApplication.MainBitmap.put("Crop", cropImageView.getCroppedBitmap());
            setResult(RESULT_OK);
            finish();
        }
    }
}
