/*
 * Previews by filtering the view with the combined color matrix on every bar change, so the source
 * pixels stay unchanged while dragging. Next draws the source through that same matrix into a new
 * bitmap, caches it and returns RESULT_OK. Back leaves without setting a result.
 */
package com.valrelin.marriagevideomaker.photoeditor.adjust;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;

// Brightness, contrast and saturation of the picture cached under "Adjust", which gets the result.
// Each bar starts in its middle, where it leaves the picture as it is.
public class AdjustActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The source picture, never modified, so every preview and the final render start from the
     * same pixels; next is ignored while it is null.
     */
    Bitmap adjustbitmap;
    ImageView img_adjust;
    SeekBar seek_brightness, seek_contrast, seek_saturation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_adjust_activity);
        adjustbitmap = MyApplication.MyApp().GetBitmap("Adjust");
        img_adjust = findViewById(R.id.img_adjust);
        img_adjust.setImageBitmap(adjustbitmap);
        seek_brightness = findViewById(R.id.seek_brightness);
        seek_contrast = findViewById(R.id.seek_contrast);
        seek_saturation = findViewById(R.id.seek_saturation);
        // Each bar runs 0..200 with 100 as neutral. The listener is attached after setProgress, so
        // setting the start position fires no preview.
        for (SeekBar bar : new SeekBar[]{seek_brightness, seek_contrast, seek_saturation}) {
            bar.setMax(200);
            bar.setProgress(100);
            bar.setOnSeekBarChangeListener(this);
        }
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
    }

    /**
     * Saturation is set first and the contrast and brightness matrix is post-concatenated, so
     * contrast and offset apply to the already saturated colour. E.g. contrast 150 and brightness
     * 150 give scale 1.5 and offset 64 + 128*(1 - 1.5) = 0, so mid-gray 128 becomes 192.
     */
    public ColorMatrix colorMatrix() {
        // Maps progress 0..200 to -128..+128, added to each 0..255 channel.
        float brightness = (seek_brightness.getProgress() - 100) * 1.28f;
        float contrast = seek_contrast.getProgress() / 100f;
        // The 128*(1 - contrast) term pivots contrast around mid-gray instead of black. With
        // brightness neutral, contrast 1.5 maps 128 to 128*1.5 - 64 = 128.
        float offset = brightness + 128 * (1 - contrast);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(seek_saturation.getProgress() / 100f);
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Which bar changed does not matter, because the matrix is rebuilt from all three bars
        // each time.
        img_adjust.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_next_button && adjustbitmap != null) {
            // The picture is rendered into a new bitmap of the same size through the matrix the
            // preview used, so the saved result matches what was shown.
            Bitmap result = Bitmap.createBitmap(adjustbitmap.getWidth(), adjustbitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
            new Canvas(result).drawBitmap(adjustbitmap, 0, 0, paint);
            // The result goes back under the key the picture was read from, and the caller picks
            // it up from there.
            MyApplication.MainBitmap.put("Adjust", result);
            setResult(RESULT_OK);
            finish();
        }
    }
}
