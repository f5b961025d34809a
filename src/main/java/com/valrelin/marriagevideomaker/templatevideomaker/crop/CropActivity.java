/*
 * Lets the user crop one picked photo to the aspect ratio of a template image slot, with rotate
 * and flip tools, and returns the saved crop to the caller. onCreate reads the template folder,
 * index and image location from the intent. It then loads the slot's w and h from a JSON file in
 * that folder, locks the crop ratio to them and shows the decoded photo. The next button starts
 * the crop, which the crop view saves to a cache file. The save callback re-encodes that file into
 * the temp folder and finishes with its path in the cropUrl extra.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.crop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.model.VideoData;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.adapter.ImageSelectAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    public ImageCropModel cropmodel;
    private Dialog dialog;
    public Bitmap img_bmp;
    public int img_height;
    public int img_index;
    public String img_path;
    public Uri img_uri;
    public int img_width;
    JSONObject jsonobject;
    public VideoData videoData;
    /**
     * Left empty because the result is handled through mSaveCallback once the view has written the
     * file.
     */
    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap bitmap) {
        }

        @Override
        public void onError(Throwable e) {
        }
    };
    /**
     * Runs after the crop view has saved its output. On the normal path and on OutOfMemoryError
     * alike, it dismisses the dialog, re-enables the controls and finishes.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            try {
                // The name comes from the crop model, so crops with the same name replace each
                // other in the temp folder.
                File f = new File(MyApplication.image_temp_path, cropmodel.img_name);
                int resultCode = RESULT_OK;
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(f);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), outputUri);
                    // JPEG at full quality; if writing fails, the activity still finishes with the
                    // path extra, but with RESULT_CANCELED.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    resultCode = RESULT_CANCELED;
                } catch (IOException e) {
                    e.printStackTrace();
                    resultCode = RESULT_CANCELED;
                }
                dismissProgress();
                onDisableClicked(true);
                Intent intent = new Intent();
                intent.putExtra("cropUrl", f.getAbsolutePath());
                setResult(resultCode, intent);
                finish();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                dismissProgress();
                onDisableClicked(true);
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }

        // After a failed crop the controls come back and the screen stays open, so the user can
        // try again.
        @Override
        public void onError(Throwable t) {
            dismissProgress();
            onDisableClicked(true);
        }
    };

    /**
     * Reads the whole file as one string with line breaks dropped; any failure returns the empty
     * string.
     */
    public static String readFileToString(String path) {

        String json = "";
        try {
            FileInputStream fin = new FileInputStream(new File(path));

            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {

                sb.append(line);

            }
            fin.close();
            json = sb.toString();
        } catch (Throwable t) {
            Log.getStackTraceString(t);
        }

        return json;
    }
    /**
     * The source is recycled, so callers must not use the passed bitmap afterwards.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return bitmap;
    }

    private Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Rotation is done by the crop view itself, while flips replace its bitmap with a mirrored
     * copy.
     */
    public void onClickRotateFlip(View view) {
        switch (view.getId()) {
            case R.id.vi_flip_lanscape:
                flipImageLanscape();
                return;
            case R.id.vi_flip_portrait:
                flipImagePortrait();
                return;
            case R.id.vi_rotate_left:
                this.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                return;
            case R.id.vi_rotate_right:
                this.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                return;
            default:
                return;
        }
    }

    public void flipImageLanscape() {
        Bitmap source = this.cropImageView.getImageBitmap();
        if (source != null) {
            try {
                Matrix matrix = new Matrix();
                // Scale (1, -1) mirrors the image top to bottom.
                matrix.setScale(1.0f, -1.0f);
                matrix.postTranslate(source.getWidth(), 0.0f);
                this.cropImageView.setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void flipImagePortrait() {
        Bitmap source = this.cropImageView.getImageBitmap();
        if (source != null) {
            try {
                Matrix matrix = new Matrix();
                // Scale (-1, 1) mirrors the image left to right.
                matrix.setScale(-1.0f, 1.0f);
                matrix.postTranslate(source.getWidth(), 0.0f);
                this.cropImageView.setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_image_crop);
        if (getIntent().getExtras() != null) {
            // videodata is the serialized template, index goes into the output file name, and mUrl
            // is the image location, later decoded as a plain file path.
            this.videoData = (VideoData) getIntent().getSerializableExtra("videodata");
            this.img_index = getIntent().getIntExtra("index", 0);
            this.img_uri = Uri.parse(getIntent().getStringExtra("mUrl"));
        }
        // Any file whose name contains python is parsed as the template JSON; when several match,
        // the last one listed wins.
        for (File mFile : new File(this.videoData.getDirPath() + File.separator).listFiles()) {
            if (mFile.getName().contains("python")) {
                try {
                    this.jsonobject = new JSONObject(readFileToString(mFile.getAbsolutePath()));
                } catch (Throwable t) {
                    Log.getStackTraceString(t);
                }
            }
        }
        try {
            // The slot size comes from images[selectedIndex] of the adapter, not from the index
            // extra, and w and h are stored as strings. If this fails, img_width and img_height
            // keep their default of 0.
            JSONArray ja = this.jsonobject.getJSONArray("images");
            this.img_width = Integer.parseInt(ja.getJSONObject(ImageSelectAdapter.selectedIndex).getString("w"));
            this.img_height = Integer.parseInt(ja.getJSONObject(ImageSelectAdapter.selectedIndex).getString("h"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cropmodel = new ImageCropModel(this.img_height, "image" + this.img_index + ".png", this.img_width);
        this.img_path = this.img_uri.toString();
        // Decodes at full resolution with no sampling.
        this.img_bmp = BitmapFactory.decodeFile(this.img_path, new BitmapFactory.Options());
        this.cropImageView = findViewById(R.id.cropImageView);
        int width = this.cropmodel.width;
        int height = this.cropmodel.height;
        // Guards setCustomRatio against a side of zero or less.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.cropImageView.setCustomRatio(width, height);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        this.cropImageView.setImageBitmap(this.img_bmp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                return;
            case R.id.top_bar_next_button:
                // The crop runs in the background; its result arrives through mSaveCallback, which
                // finishes the activity.
                cropImage();
                findViewById(R.id.layout_crop).setClickable(true);
                this.cropImageView.setClickable(true);
                this.cropImageView.setFocusableInTouchMode(true);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Controls are locked and the dialog shown before the crop starts, so no second crop or
     * rotation begins while it runs.
     */
    public void cropImage() {
        onDisableClicked(false);
        showProgress();
        this.cropImageView.startCrop(createSaveUri(), this.mCropCallback, this.mSaveCallback);
    }

    /**
     * false makes the rotate, flip, back and next controls unclickable; true makes them clickable
     * again.
     */
    private void onDisableClicked(boolean isDisable) {
        findViewById(R.id.vi_rotate_left).setClickable(isDisable);
        findViewById(R.id.vi_rotate_right).setClickable(isDisable);
        findViewById(R.id.vi_flip_portrait).setClickable(isDisable);
        findViewById(R.id.vi_flip_lanscape).setClickable(isDisable);
        findViewById(R.id.top_bar_back_button).setClickable(isDisable);
        findViewById(R.id.top_bar_next_button).setClickable(isDisable);
    }

    /**
     * Each call creates a new dialog that cannot be cancelled; dismissProgress closes the one from
     * the latest call.
     */
    public void showProgress() {
        this.dialog = new Dialog(this);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogview = getLayoutInflater().inflate(R.layout.dialog_save, null);
        this.dialog.setContentView(dialogview);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * Every crop is saved to the same cache file, which each run replaces.
     */
    public Uri createSaveUri() {
        return Uri.fromFile(new File(getCacheDir(), "cropped"));
    }

    /**
     * Must follow showProgress, because dialog is assigned only there.
     */
    public void dismissProgress() {
        this.dialog.dismiss();
    }
}
