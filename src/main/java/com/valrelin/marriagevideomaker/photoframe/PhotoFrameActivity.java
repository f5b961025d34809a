/*
 * Lets the user place a cropped photo inside a decorative frame, drag, pinch, rotate and mirror
 * it, then pass the composed picture on to PhotoEditorActivity. onCreate takes the frame and
 * cropped photo from MyApplication's bitmap cache and works out the usable screen area.
 * OfflineLoad then sizes llTop to the frame fitted to that area and, once imgFrame is laid out,
 * reads the frame's pixel.json to place one photo slot. MultiTouchListener on the slot's ImageView
 * turns touches into view translation, scale and rotation. A new photo goes from the gallery to
 * uCrop and back through onActivityResult; the next button snapshots llTop, caches it as
 * EditBitmap and opens the editor when the interstitial closes.
 */
package com.valrelin.marriagevideomaker.photoframe;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.photoeditor.PhotoEditorActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class PhotoFrameActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the frame bitmap; its laid-out width and height are the reference size that the slot
     * position from pixel.json is scaled to.
     */
    ImageView imgFrame;

    /**
     * Holds the single photo slot; it is emptied before each slot is added, so loading again does
     * not stack slots.
     */
    public FrameLayout framesImages;
    /**
     * Comes from the launching intent and is forwarded unchanged to PhotoEditorActivity; SavePhoto
     * replaces it with the path of its saved PNG.
     */
    String image_path = "";
    /**
     * The photo shown in the slot; it starts as the cached "CropBitmap" and is replaced after each
     * successful crop.
     */
    Bitmap image_bitmap;
    Bitmap frame_bitmap;
    /**
     * Folder that must contain pixel.json, read by GetJSONData.
     */
    String Frame_File_path;

    /**
     * Container sized to the fitted frame; its drawing cache is the picture that is exported.
     */
    public RelativeLayout llTop;

    /**
     * Usable area the frame is fitted into and the exported bitmap is resized to.
     */
    int display_width,display_height;

    /**
     * Slot views created inside the layout listener; both stay null until it succeeds, which is
     * why the flip and crop paths check for null.
     */
    public FrameLayout numberofframelayout;
    public ImageView numberofimageview;

    public EasyImage easyImage;

    ImageView img_gallery,img_flip;
    TextView txt_gallery,txt_flip;
    LinearLayout ll_gallery_back,ll_flip_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_photo_activity);

        // Both extras may be null; a null frame_path only shows up later, when pixel.json cannot
        // be opened.
        image_path = getIntent().getStringExtra("image_path");
        Frame_File_path = getIntent().getStringExtra("frame_path");

        frame_bitmap = MyApplication.MyApp().GetBitmap("FrameBitmap");
        image_bitmap = MyApplication.MyApp().GetBitmap("CropBitmap");

        llTop = findViewById(R.id.llTop);

        imgFrame = findViewById(R.id.imgFrame);

        framesImages = findViewById(R.id.framesImages);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screen_height = displaymetrics.heightPixels;

        // Height minus the fivezero dimension twice, each rounded separately; with that dimension
        // at d pixels, a 1280 px screen leaves 1280 − 2d.
        screen_height = screen_height - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));

        display_height = screen_height;
        display_width = displaymetrics.widthPixels;

        // Multiple selection is allowed, but onActivityResult only crops the first picked file.
        easyImage = new EasyImage.Builder(PhotoFrameActivity.this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);

        findViewById(R.id.ll_gallery).setOnClickListener(this);
        findViewById(R.id.ll_flip).setOnClickListener(this);

        img_gallery = findViewById(R.id.img_gallery);
        img_flip = findViewById(R.id.img_flip);

        txt_gallery = findViewById(R.id.txt_gallery);
        txt_flip = findViewById(R.id.txt_flip);

        ll_gallery_back = findViewById(R.id.ll_gallery_back);
        ll_flip_back = findViewById(R.id.ll_flip_back);

        // Needs frame_bitmap from the cache; if it is null or recycled, OfflineLoad shows a tip
        // and finishes the activity.
        OfflineLoad(frame_bitmap);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets both tabs to the unselected look, so neither appears highlighted after returning
        // from the gallery, uCrop or the editor.
        super.onResume();
        img_gallery.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_flip.setColorFilter(getResources().getColor(R.color.colorAccent1));
        txt_gallery.setVisibility(View.GONE);
        txt_flip.setVisibility(View.GONE);
        ll_gallery_back.setBackground(null);
        ll_flip_back.setBackground(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The outer thread only checks the bitmap. The inner thread at once posts to the UI thread,
     * where all drawing and view changes below run, because views may only be touched there.
     */
    public void OfflineLoad(final Bitmap frame_bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (frame_bitmap != null && !frame_bitmap.isRecycled()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PhotoFrameActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    float framewidth = frame_bitmap.getWidth();
                                    float frameheight = frame_bitmap.getHeight();
                                    // Fit factor that keeps the aspect ratio: a 1080×1920 frame on
                                    // a 720×1180 area gives min(0.667, 0.615) = 0.615, so the
                                    // result is 664×1180.
                                    float smallValue = Math
                                            .min(display_width / framewidth,
                                                    display_height / frameheight);

                                    // Holds the scaled frame, but only its width and height are
                                    // used here, to size llTop; imgFrame is given the unscaled
                                    // frame_bitmap.
                                    Bitmap loadbitmap = Bitmap.createBitmap(Math.round(framewidth * smallValue), Math.round(frameheight * smallValue), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(loadbitmap);
                                    Matrix matrix = new Matrix();

                                    matrix.postScale(smallValue, smallValue);

                                    Paint paint = new Paint();
                                    paint.setFilterBitmap(true);

                                    canvas.drawBitmap(frame_bitmap, matrix, paint);

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llTop.getLayoutParams();

                                    // Centres the fitted frame in the leftover space along the
                                    // axis that did not limit the fit.
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    layoutParams.width = loadbitmap.getWidth();
                                    layoutParams.height = loadbitmap.getHeight();

                                    llTop.setLayoutParams(layoutParams);
                                    llTop.requestLayout();

                                    framesImages.removeAllViews();

                                    // Slot positions need imgFrame's real size, which is known
                                    // only after layout. The listener is added before
                                    // setImageBitmap so the layout pass that the new image causes
                                    // is seen.
                                    imgFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                // Expects
                                                // {"dimensions":{"frame":[{x,y,w,h,Frame_Width,Frame_Height},...]}};
                                                // only the first entry is used.
                                                JSONObject jSONObject = new JSONObject(GetJSONData());
                                                JSONObject dimensions = jSONObject.getJSONObject("dimensions");
                                                JSONArray jsonArray = dimensions.getJSONArray("frame");

                                                numberofimageview = new ImageView(PhotoFrameActivity.this);
                                                numberofframelayout = new FrameLayout(PhotoFrameActivity.this);

                                                // x, y, w and h are in the Frame_Width ×
                                                // Frame_Height space of the frame artwork, not in
                                                // screen pixels.
                                                int x = jsonArray.getJSONObject(0).getInt("x");
                                                int y = jsonArray.getJSONObject(0).getInt("y");
                                                int h = jsonArray.getJSONObject(0).getInt("h");
                                                int w = jsonArray.getJSONObject(0).getInt("w");
                                                int Frame_Width = jsonArray.getJSONObject(0).getInt("Frame_Width");
                                                int Frame_Height = jsonArray.getJSONObject(0).getInt("Frame_Height");

                                                numberofimageview.setImageBitmap(image_bitmap);
                                                numberofimageview.setOnTouchListener(MyOnTouchListener);

                                                // Added before its layout params are read, so the
                                                // FrameLayout.LayoutParams casts below depend on
                                                // both parents being FrameLayouts.
                                                framesImages.addView(numberofframelayout);
                                                numberofframelayout.addView(numberofimageview);

                                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) numberofframelayout.getLayoutParams();

                                                // Integer scaling into view pixels: x = 100 with
                                                // Frame_Width = 1000 and imgFrame 664 px wide gives
                                                // 100 × 664 / 1000 = 66.
                                                layoutParams.leftMargin = x * imgFrame.getWidth() / Frame_Width;
                                                layoutParams.topMargin = y * imgFrame.getHeight() / Frame_Height;
                                                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

                                                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) numberofimageview.getLayoutParams();
                                                // Slot size scales the same way, so w = 500 on the
                                                // same frame becomes 332 px; the image is fitted
                                                // into that box.
                                                layoutParams1.width = w * imgFrame.getWidth() / Frame_Width;
                                                layoutParams1.height = h * imgFrame.getHeight() / Frame_Height;

                                                // Removed only after the slot is built; if an
                                                // exception is caught, the listener stays and runs
                                                // again on the next layout pass.
                                                imgFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            } catch (IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    imgFrame.setImageBitmap(frame_bitmap);
                                }
                            });
                        }
                    }).start();
                } else {
                    // Reached when no usable frame bitmap was cached; the toast and finish() must
                    // run on the UI thread.
                    PhotoFrameActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.please_reselect_photo_tip, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Reads pixel.json whole, sizing the buffer with available() and filling it with a single
     * read. It returns null when the file cannot be opened or read.
     */
    public String GetJSONData() {
        String json = null;
        try {
            InputStream is = new FileInputStream(Frame_File_path + "/pixel.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8 before JSON parsing.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Turns one-finger drags into translation and two-finger gestures into scale, rotation and
     * translation by changing the touched view's own transform properties. The bitmap is never
     * redrawn.
     */
    private class MultiTouchListener implements View.OnTouchListener {
        public boolean isRotateEnabled = true;
        public boolean isScaleEnabled = true;
        public boolean isTranslateEnabled = true;
        /**
         * Bounds that each new scale is clamped into inside move().
         */
        public float maximumScale = 10.0f;
        public float minimumScale = -10.0f;
        private static final int INVALID_POINTER_ID = -1;
        private float mPrevX;
        private float mPrevY;
        /**
         * Tracks which finger drives one-finger dragging, so lifting another finger does not make
         * the view jump.
         */
        private int mActivePointerId = INVALID_POINTER_ID;
        /**
         * Receives the touched view with each event and reports focus point, scale factor and span
         * vector to ScaleGestureListener.
         */
        private ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());

        /**
         * Moves the pivot first, so that the scale and rotation that follow turn about the gesture
         * focus rather than the old pivot.
         */
        private void move(View view, TransformInfo info) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            // Assume that scaling still maintains aspect ratio.
            float scale = view.getScaleX() * info.deltaScale;
            // Multiplies the current scale: 1.5 × a 1.2 factor = 1.8, kept inside the range; X and
            // Y get the same value.
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Adds the angle change, then wraps once into about ±180 with adjustAngle.
            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }

        /**
         * Touch deltas are in the view's local coordinates. Mapping them through the view matrix
         * turns them into parent pixels, so at scale 2 a local move of 10 becomes 20 and follows
         * the finger.
         */
        private void adjustTranslation(View view, float deltaX, float deltaY) {
            float[] deltaVector = {deltaX, deltaY};
            view.getMatrix().mapVectors(deltaVector);
            view.setTranslationX(view.getTranslationX() + deltaVector[0]);
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
        }

        /**
         * Changing the pivot would shift a scaled or rotated view on screen. The view's origin is
         * mapped before and after the change, and the difference is taken off the translation so
         * the view stays in place.
         */
        private void computeRenderOffset(View view, float pivotX, float pivotY) {
            // No work when the pivot is unchanged, which is the usual case within one gesture.
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }

            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        /**
         * Builds one TransformInfo per scale event and hands it to move().
         */
        class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private float mPivotX;
            private float mPivotY;
            private Vector2D mPrevSpanVector = new Vector2D();

            @Override
            public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
                // Focus and span are saved once at gesture start; translation and angle in onScale
                // are measured against these values.
                mPivotX = detector.getFocusX();
                mPivotY = detector.getFocusY();
                mPrevSpanVector.set(detector.getCurrentSpanVector());

                return true;
            }

            @Override
            public boolean onScale(View view, ScaleGestureDetector detector) {
                TransformInfo info = new TransformInfo();
                // A disabled transform gets its neutral value: factor 1, angle 0, offset 0.
                info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
                info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
                info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
                info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
                info.pivotX = mPivotX;
                info.pivotY = mPivotY;
                info.minimumScale = minimumScale;
                info.maximumScale = maximumScale;

                move(view, info);
                return false;
            }

        }

        /**
         * Every event goes to the scale detector first; the code below handles only one-finger
         * dragging. Returning true keeps the view receiving the rest of the gesture.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mScaleGestureDetector.onTouchEvent(view, event);

            if (isTranslateEnabled) {
                int action = event.getAction();
                int actionMasked = action & MotionEvent.ACTION_MASK;

                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        // mPrevX and mPrevY are not updated on MOVE. The view moves with the
                        // finger, so the local position minus the down point is only the new
                        // movement.
                        mPrevX = event.getX();
                        mPrevY = event.getY();
                        mActivePointerId = event.getPointerId(0);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int pointerIndex = event.findPointerIndex(mActivePointerId);
                        if (pointerIndex != -1) {
                            float currX = event.getX(pointerIndex);
                            float currY = event.getY(pointerIndex);

                            // During a pinch the detector owns translation, so dragging is paused
                            // to avoid moving twice.
                            if (!mScaleGestureDetector.isInProgress()) {
                                adjustTranslation(view, currX - mPrevX, currY - mPrevY);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mActivePointerId = INVALID_POINTER_ID;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Takes the index of the lifted pointer out of the action bits.
                        int pointerIndex1 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        int pointerId = event.getPointerId(pointerIndex1);
                        if (pointerId == mActivePointerId) {
                            // If the tracked finger lifts, switches to the other of the first two
                            // pointers and resets the reference point to it, so the drag carries
                            // on without a jump.
                            int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                            mPrevX = event.getX(newPointerIndex);
                            mPrevY = event.getY(newPointerIndex);
                            mActivePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                }
            }

            return true;
        }
    }

    /**
     * Carries one scale event's changes, pivot and scale bounds from onScale to move().
     */
    static class TransformInfo {
        public float deltaScale;
        public float deltaAngle;
        public float deltaX;
        public float deltaY;
        public float pivotX;
        public float pivotY;
        public float minimumScale;
        public float maximumScale;
    }

    /**
     * Wraps once: 190 becomes −170 and −200 becomes 160; values already between −180 and 180 pass
     * through.
     */
    private static float adjustAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }

        return degrees;
    }

    /**
     * One listener instance, created when the activity object is built, serves the slot.
     */
    View.OnTouchListener MyOnTouchListener = new MultiTouchListener();

    /**
     * Holds the most recent drawing-cache capture; both createfinalbitmap and the next button set
     * it and recycle it.
     */
    Bitmap relativelayoutbitmap = null;

    /**
     * Captures the view through its drawing cache and writes it as PNG to paths. Write errors are
     * printed, and the cache is always destroyed afterwards.
     */
    public Bitmap createfinalbitmap(RelativeLayout view, final String paths) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap returnedBitmap = relativelayoutbitmap = view.getDrawingCache();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(paths);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            view.destroyDrawingCache();
        }
        view.setDrawingCacheEnabled(false);
        // Recycled after it is written, so its pixels are released once the file exists.
        relativelayoutbitmap.recycle();

        System.gc();

        return returnedBitmap;

    }

    /**
     * Every result is first offered to EasyImage for gallery picks, then checked below as a uCrop
     * result.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        easyImage.handleActivityResult(requestCode, resultCode, data, PhotoFrameActivity.this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                //Handle the images
                if (imageFiles.length > 0) {

                    // Crops the first picked file into a fixed cache file, so each new crop
                    // overwrites the last one.
                    UCrop uCrop = UCrop.of(Uri.fromFile(new File(imageFiles[0].getFile().toString())), Uri.fromFile(new File(getCacheDir(), "SampleCropImage")));
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                    options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                    options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    uCrop.withOptions(options);
                    uCrop.start(PhotoFrameActivity.this);

                } else {
                    Toast.makeText(PhotoFrameActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                error.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource source) {

            }
        });

        // A successful crop replaces the slot photo; a cancelled crop or missing data changes
        // nothing.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {

            try {
                if (UCrop.getOutput(data) != null) {
                    // CreateURIBitmap is passed 720 on a low-memory device and 1080 otherwise.
                    boolean lessMB = com.valrelin.marriagevideomaker.templatevideomaker.Util.isLowMemoryDevice(getApplicationContext());

                    image_bitmap = com.valrelin.marriagevideomaker.templatevideomaker.Util.CreateURIBitmap(getApplicationContext(), UCrop.getOutput(data), (lessMB) ? 720 : 1080, false);

                    if (image_bitmap != null && !image_bitmap.isRecycled()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Updates the same "CropBitmap" entry onCreate reads, so the new
                                // photo is used if the activity is created again.
                                MyApplication.MainBitmap.put("CropBitmap", image_bitmap);

                                // The slot may not exist yet if the layout listener has not
                                // succeeded.
                                if (image_bitmap != null && numberofimageview != null) {
                                    numberofimageview.setImageBitmap(image_bitmap);
                                }
                            }
                        });
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation before leaving; the dialog cannot be cancelled by back or an outside
     * tap, only by its buttons.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            final Dialog dialog = new Dialog(PhotoFrameActivity.this, R.style.DarkDialogTheme);
            dialog.setContentView(R.layout.dilaog_exit);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the two top-bar buttons and the two bottom tabs by view id.
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();

        } else if (id == R.id.top_bar_next_button) {

            // Captures llTop, which holds the frame and the placed, transformed photo as seen on
            // screen.
            llTop.setDrawingCacheEnabled(true);
            llTop.buildDrawingCache();
            relativelayoutbitmap = llTop.getDrawingCache();
            try {
                // Scales the capture with GeneralValues.ResizeBitmap to the usable display area
                // before it is cached for the editor.
                final Bitmap resizedBitmap = GeneralValues.ResizeBitmap(relativelayoutbitmap, display_width, display_height);

                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.MainBitmap.put("EditBitmap", resizedBitmap);

                            // A loading dialog is shown while the ad loads and dismissed on
                            // failure, show and close; the editor is started from onAdClosed.
                            InterstitialUtils.InterstitialKey().Installation(PhotoFrameActivity.this, new InterstitialUtils.AdsCallback() {
                                @Override
                                public void onAdFailed() {
                                    GeneralValues.DismissDialog();
                                }

                                @Override
                                public void onAdLoaded() {
                                    GeneralValues.ShowDialog(PhotoFrameActivity.this);
                                }

                                @Override
                                public void onAdShow() {
                                    GeneralValues.DismissDialog();
                                }

                                @Override
                                public void onAdClosed() {
                                    GeneralValues.DismissDialog();
                                    Intent intent = new Intent(PhotoFrameActivity.this, PhotoEditorActivity.class);
                                    intent.putExtra("image_path", image_path);
                                    intent.putExtra("photo_frame", "yes");
                                    startActivity(intent);
                                }
                            },true,false);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                llTop.destroyDrawingCache();
            }
            llTop.setDrawingCacheEnabled(false);
            // The capture is recycled once the resized copy has been made.
            relativelayoutbitmap.recycle();

        } else if (id == R.id.ll_gallery) {

            selectTab(img_gallery, txt_gallery, ll_gallery_back);

            // Resets these static app-open ad fields just before the app leaves for the gallery.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;

            easyImage.openGallery(PhotoFrameActivity.this);

        } else if (id == R.id.ll_flip) {

            selectTab(img_flip, txt_flip, ll_flip_back);

            // The slot is null until the layout listener succeeds, so flipping before that does
            // nothing.
            if (numberofimageview != null) {
                // Mirrors whatever bitmap is shown now, so tapping again flips back; the view's
                // scale, rotation and translation are left as they are.
                Bitmap org = ((BitmapDrawable) numberofimageview.getDrawable()).getBitmap();
                Matrix mirror = new Matrix();
                // preScale(−1, 1) negates x; createBitmap then shifts the mirrored result back to
                // the origin, so the size stays the same.
                mirror.preScale(-1.0f, 1.0f);
                Bitmap flipped = Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), mirror, true);
                if (flipped != null && numberofimageview != null) {
                    numberofimageview.setImageBitmap(flipped);
                }
            }
        }
    }

    /**
     * Clears the highlight from both tabs, then marks the given one with the selected background,
     * visible label and white icon tint. Only the icon is checked for null.
     */
    public void selectTab(ImageView iv, TextView tv, LinearLayout ll) {
        img_gallery.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_flip.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_gallery.setVisibility(View.GONE);
        txt_flip.setVisibility(View.GONE);

        ll_gallery_back.setBackground(null);
        ll_flip_back.setBackground(null);

        ll.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));
        tv.setVisibility(View.VISIBLE);

        if (iv != null) {
            iv.setColorFilter(getResources().getColor(R.color.whites));
        }
    }

    /**
     * Saves llTop to a PNG while a dialog is shown, reloads the file at a size chosen by available
     * memory, and then takes the same cache, ad and editor route as the next button.
     */
    private class SavePhoto extends AsyncTask<String, Void, String> {

        File file;
        Dialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new Dialog(PhotoFrameActivity.this);
            // A transparent window background, so only the dialog_save layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View inflate = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(inflate);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Replaces the shared image_path field, so the editor is given this saved file.
            image_path = new File(GeneralValues.GetFileDirPath(PhotoFrameActivity.this), "edit_photo.png").getAbsolutePath();
            createfinalbitmap(llTop, image_path);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();

            // Decodes the saved PNG, limited to 720 on low-memory devices and 1080 otherwise,
            // before caching it as EditBitmap.
            final Bitmap resizedBitmap = com.valrelin.marriagevideomaker.templatevideomaker.Util.CreateFilePathBitmap(image_path, (com.valrelin.marriagevideomaker.templatevideomaker.Util.isLowMemoryDevice(PhotoFrameActivity.this)) ? 720 : 1080);

            if (resizedBitmap != null && !resizedBitmap.isRecycled()){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.MainBitmap.put("EditBitmap", resizedBitmap);

                        InterstitialUtils.InterstitialKey().Installation(PhotoFrameActivity.this, new InterstitialUtils.AdsCallback() {
                            @Override
                            public void onAdFailed() {
                                GeneralValues.DismissDialog();
                            }

                            @Override
                            public void onAdLoaded() {
                                GeneralValues.ShowDialog(PhotoFrameActivity.this);
                            }

                            @Override
                            public void onAdShow() {
                                GeneralValues.DismissDialog();
                            }

                            @Override
                            public void onAdClosed() {
                                GeneralValues.DismissDialog();
                                Intent intent = new Intent(PhotoFrameActivity.this, PhotoEditorActivity.class);
                                intent.putExtra("image_path", image_path);
                                intent.putExtra("photo_frame", "yes");
                                startActivity(intent);
                            }
                        }, true, false);
                    }
                });
            }
        }
    }
}
