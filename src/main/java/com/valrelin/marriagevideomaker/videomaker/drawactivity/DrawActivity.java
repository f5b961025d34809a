/*
 * Lets the user draw or erase over the bitmap in DrawConstants.savedBitmap, then writes the result
 * back there. A DrawingView sized to that bitmap is added to the rl_main layout that also holds
 * the image. Two AsyncTasks post runnables that fill the color and size rows on the UI thread.
 * Seek bars and size buttons set brush and eraser sizes. Undo and redo move paths between the
 * view's paths and undonePaths lists. Apply snapshots the whole layout before finishing with
 * RESULT_OK.
 */
package com.valrelin.marriagevideomaker.videomaker.drawactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.valrelin.marriagevideomaker.R;

import core.common.lang.text.StringUtils;
import core.internal.app.features.drawing.ColorLoadRunnable;
import core.internal.app.features.drawing.DrawConstants;
import core.internal.app.features.drawing.DrawingView;
import core.internal.app.features.drawing.SizeButtonsRunnable;

import java.util.ArrayList;
import java.util.Iterator;

public class DrawActivity extends Activity implements View.OnClickListener {

    public DrawingView drawingView;
    public Button drawButton;
    public Button eraseButton;
    public LinearLayout colorLayout;
    public LinearLayout sizeLayout;
    public SeekBar brushSeekBar;
    public SeekBar eraserSeekBar;
    public LinearLayout headerLayout;
    public Bitmap drawBitmap;
    public int brushSize;
    public int eraserSize;
    /**
     * Values for DrawingView.setMode: 0 draws and eraseMode, 1, erases. drawMode holds the current
     * one.
     */
    public int eraseMode = 1;
    public int drawMode = 0;
    public RelativeLayout drawLayout;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_draw);
        // DrawConstants.savedBitmap must be set before this activity starts; its width and height
        // size the drawing overlay.
        this.drawBitmap = DrawConstants.savedBitmap;
        this.drawingView = new DrawingView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.drawBitmap.getWidth(), this.drawBitmap.getHeight());
        this.drawingView.setLayoutParams(params);
        ImageView img = (ImageView) findViewById(R.id.imageView1);
        this.drawLayout = (RelativeLayout) findViewById(R.id.rl_main);
        img.setImageBitmap(this.drawBitmap);
        this.drawLayout.addView(this.drawingView);
        this.undoButton = (Button) findViewById(R.id.undo_btn);
        this.redoButton = (Button) findViewById(R.id.redo_btn);
        this.drawButton = (Button) findViewById(R.id.draw_btn);
        this.eraseButton = (Button) findViewById(R.id.erase_btn);
        this.eraseButton.setOnClickListener(this);
        this.drawButton.setOnClickListener(this);
        this.colorLayout = (LinearLayout) findViewById(R.id.llh);
        this.colorLayout.setGravity(Gravity.CENTER);
        new ColorLoadTask().execute();
        this.sizeLayout = (LinearLayout) findViewById(R.id.llh2);
        this.sizeLayout.setGravity(Gravity.CENTER);
        new SizeLoadTask().execute();
        this.brushSeekBar = (SeekBar) findViewById(R.id.brush_seekBar);
        this.eraserSeekBar = (SeekBar) findViewById(R.id.eraser_seekBar);
        this.headerLayout = (LinearLayout) findViewById(R.id.header);
        // The listeners are field initializers, so they exist here though declared below. If
        // setProgress(10) changes the progress, 10 is stored in brushSize and eraserSize.
        // setProgress fires no onStopTrackingTouch, so the DrawingView gets no size until a seek
        // bar is released or a size button is tapped.
        this.brushSeekBar.setOnSeekBarChangeListener(this.brushSizeListener);
        this.eraserSeekBar.setOnSeekBarChangeListener(this.eraserSizeListener);
        this.brushSeekBar.setProgress(10);
        this.eraserSeekBar.setProgress(10);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);


        // Button sides scale a 150-pixel design on a 1080 by 1920 reference: on a 720 by 1280
        // screen both give 100 pixels.
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 150 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        param1.addRule(RelativeLayout.CENTER_VERTICAL);
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        findViewById(R.id.close_btn).setLayoutParams(param1);
        findViewById(R.id.close_btn).setOnClickListener(this);

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 150 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        param2.addRule(RelativeLayout.CENTER_VERTICAL);
        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.apply_btn).setLayoutParams(param2);
        findViewById(R.id.apply_btn).setOnClickListener(this);
        // The header spans the full width and 159/1920 of the height, 106 pixels on a
        // 1280-pixel-high screen after integer division.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 159 / 1920);
        headerLayout.setLayoutParams(param);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Close and apply break out to finish(); every other case returns and keeps the
            // activity open. Code 0 is RESULT_CANCELED.
            case R.id.close_btn:
                setResult(0);
                break;
            case R.id.apply_btn:
                this.drawLayout.setDrawingCacheEnabled(true);
                // The cache is copied before it is disabled, since disabling destroys the cached
                // bitmap. The copy holds image and drawing together.
                Bitmap bitmap = Bitmap.createBitmap(this.drawLayout.getDrawingCache());
                this.drawLayout.setDrawingCacheEnabled(false);
                DrawConstants.savedBitmap = bitmap;
                setResult(RESULT_OK);
                break;
            case R.id.draw_btn:
                // Only the other mode's button stays visible, so the visible button is the mode a
                // tap switches to.
                this.drawButton.setVisibility(View.GONE);
                this.eraseButton.setVisibility(View.VISIBLE);
                this.drawMode = 0;
                this.drawingView.setMode(this.drawMode);
                return;
            case R.id.erase_btn:
                this.drawButton.setVisibility(View.VISIBLE);
                this.eraseButton.setVisibility(View.GONE);
                this.drawMode = this.eraseMode;
                this.drawingView.setMode(this.drawMode);
                return;
            case R.id.undo_btn:
                // Move the last drawn path onto the redo stack
                DrawingView undoView = this.drawingView;
                // An empty list makes the tap do nothing. Paths leave from the end, so undo and
                // redo work last-in, first-out.
                if (undoView.paths.size() > 0) {
                    undoView.undonePaths.add(undoView.paths.remove(undoView.paths.size() - 1));
                    undoView.invalidate();
                }
                return;
            case R.id.redo_btn:
                // Move the last undone path back onto the drawing
                DrawingView redoView = this.drawingView;
                if (redoView.undonePaths.size() > 0) {
                    redoView.paths.add(redoView.undonePaths.remove(redoView.undonePaths.size() - 1));
                    redoView.invalidate();
                    return;
                }
                return;
            default:
                return;
        }
        finish();
    }
    public SeekBar.OnSeekBarChangeListener brushSizeListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress is stored on every change but sent to the DrawingView only when the thumb is
        // released.
        public void onStopTrackingTouch(SeekBar seekBar) {
            DrawActivity.this.drawingView.setBrushSize(DrawActivity.this.brushSize);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            DrawActivity.this.brushSize = progress;
        }
    };
    public SeekBar.OnSeekBarChangeListener eraserSizeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            // As with the brush, the eraser size reaches the view only when tracking stops.
            DrawActivity.this.drawingView.setEraserSize(DrawActivity.this.eraserSize);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            DrawActivity.this.eraserSize = progress;
        }
    };
    public View.OnClickListener colorClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Only views in colorViews are restyled: the tapped one gets the pressed background,
            // all others the unpressed one.
            Iterator it = DrawActivity.this.colorViews.iterator();
            while (it.hasNext()) {
                LinearLayout otherView = (LinearLayout) it.next();
                if (view == otherView) {
                    otherView.setBackgroundResource(R.drawable.color_ll_presed);
                } else {
                    otherView.setBackgroundResource(R.drawable.color_ll_unpresed);
                }
            }
            // The tag, as text, indexes DrawConstants.colors: a tag of 3 picks colors[3], and a
            // non-numeric tag throws NumberFormatException.
            DrawActivity.this.drawingView.setColor(DrawConstants.colors[Integer.parseInt(StringUtils.newBuilder("").append(view.getTag()).toString())]);
        }
    };
    public View.OnClickListener sizeClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Each child of sizeLayout must be a LinearLayout whose first child is an ImageView;
            // index i picks its icon from the pressed or unpressed array.
            for (int i = 0; i < DrawActivity.this.sizeLayout.getChildCount(); i++) {
                if (view == DrawActivity.this.sizeLayout.getChildAt(i)) {
                    ((ImageView) ((LinearLayout) DrawActivity.this.sizeLayout.getChildAt(i)).getChildAt(0)).setImageResource(DrawConstants.sizePressedIcons[i]);
                } else {
                    ((ImageView) ((LinearLayout) DrawActivity.this.sizeLayout.getChildAt(i)).getChildAt(0)).setImageResource(DrawConstants.sizeUnpressedIcons[i]);
                }
            }
            // A size button sets one shared size of (tag + 1) * 10, so tag 0 gives 10 and tag 2
            // gives 30. It goes to brush, eraser and both seek bars, whose change callbacks store
            // the same value again.
            DrawActivity.this.eraserSize = (Integer.parseInt(StringUtils.newBuilder("").append(view.getTag()).toString()) + 1) * 10;
            DrawActivity.this.brushSize = DrawActivity.this.eraserSize;
            DrawActivity.this.drawingView.setBrushSize(DrawActivity.this.brushSize);
            DrawActivity.this.drawingView.setEraserSize(DrawActivity.this.brushSize);
            DrawActivity.this.brushSeekBar.setProgress(DrawActivity.this.brushSize);
            DrawActivity.this.eraserSeekBar.setProgress(DrawActivity.this.brushSize);
        }
    };
    public Button undoButton;
    public Button redoButton;
    /**
     * Views that colorClickListener toggles between pressed and unpressed.
     */
    public ArrayList<LinearLayout> colorViews = new ArrayList<>();

    public class ColorLoadTask extends AsyncTask<Void, Void, Void> {
        public int counter = 0;

        /**
         * Runs on a worker thread and prepares a Looper there if it has none. It then posts a
         * ColorLoadRunnable holding this task to the UI thread and returns at once, so the
         * runnable's work happens on the UI thread.
         */
        public Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            DrawActivity.this.runOnUiThread(new ColorLoadRunnable(this));
            return null;
        }
    }

    public class SizeLoadTask extends AsyncTask<Void, Void, Void> {
        public int counter = 0;

        /**
         * Follows ColorLoadTask, posting a SizeButtonsRunnable instead.
         */
        public Void doInBackground(Void... voids) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            DrawActivity.this.runOnUiThread(new SizeButtonsRunnable(this));
            return null;
        }
    }
}
