/*
 * Loads one bitmap into a framed canvas (llTop), lets the user run crop, adjust, effect, text and
 * sticker tools on it, and saves the composed canvas as a PNG. Each of the crop, adjust and effect
 * tools gets the current bitmap through MyApplication's bitmap map under a tool key, and
 * onActivityResult reads the result back under the same key before OfflineLoad redisplays it.
 * Stickers and text stickers are child views of llTop, so saving draws llTop itself, not the
 * bitmap. The three AsyncTask classes all render through createfinalbitmapOnUiThread from a
 * background thread; which of PhotoFrameEditor or SlideshowPhotoEditor runs depends on the
 * "photo_frame" extra, while SharePhoto runs only from the share button.
 */
package com.valrelin.marriagevideomaker.photoeditor;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.BuildConfig;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.photoeditor.adjust.AdjustActivity;
import com.valrelin.marriagevideomaker.photoeditor.crop.CropActivity;
import com.valrelin.marriagevideomaker.photoeditor.effect.EffectActivity;
import com.valrelin.marriagevideomaker.photoeditor.text.TextEditorFragment;
import com.valrelin.marriagevideomaker.photoeditor.text.TextStickerView;
import com.valrelin.marriagevideomaker.sticker.ListStickerActivity;
import com.valrelin.marriagevideomaker.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Activity hosting the editor; it is its own click listener for the top bar and the five tool
 * tabs, all dispatched by view id in onClick.
 */
public class PhotoEditorActivity extends AppCompatActivity implements View.OnClickListener {

    //Display
    public RelativeLayout llTop;
    int display_width;
    int display_height;
    ImageView imgFrame;
    /**
     * Static, so one value is shared by every instance of this activity; cancelTextStickerTouch
     * does nothing while it is null.
     */
    public static TextStickerView currentTextSticker;

    //Image Picker
    public EasyImage easyImage;

    public String editingText;
    public int editingTextColor;
    public int editingBackgroundColor;

    public Typeface editorTypeface;

    //Request Constant
    public final int RESULT_CROP_IMAGE = 300;
    public final int RESULT_ADJUST_IMAGE = 200;
    public final int RESULT_EFFECT_IMAGE = 100;

    //------------------------------------------------------------ Color change
    ImageView img_adjust;
    ImageView img_crop;
    ImageView img_effect;
    ImageView img_sticker;
    ImageView img_text;
    LinearLayout ll_adjust_back;
    LinearLayout ll_crop_back;
    LinearLayout ll_effect_back;
    LinearLayout ll_sticker_back;
    LinearLayout ll_text_back;
    /**
     * The bitmap currently shown in imgFrame; each tool result replaces it, and crop, adjust and
     * effect receive it as their input.
     */
    Bitmap image_bitmap;
    TextView txt_adjust;
    TextView txt_crop;
    TextView txt_effect;
    TextView txt_sticker;
    TextView txt_text;
    /**
     * IsPHotoFrame is compared with "yes" to decide whether the share button appears and which
     * save task the next button starts.
     */
    String image_path = "", IsPHotoFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_photo_activity);

        //Create Views view ArrayList
        mViews = new ArrayList<>();
        //Get Local View
        image_path = getIntent().getStringExtra("image_path");
        IsPHotoFrame = getIntent().getStringExtra("photo_frame");
        llTop = findViewById(R.id.llTop);
        imgFrame = findViewById(R.id.imgFrame);

        //Display
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Usable height is the screen height minus twice the fivezero dimension; e.g. a 2000 px
        // screen with fivezero at 150 px gives 2000 - 300 = 1700.
        display_height = displayMetrics.heightPixels;
        int temp_height = Math.round(getResources().getDimension(R.dimen.fivezero));
        display_height = display_height - (temp_height + temp_height);
        display_width = displayMetrics.widthPixels;

        //Create Image Picker
        easyImage = new EasyImage.Builder(this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();

        // The starting image is handed over in memory under the "EditBitmap" key; if it is null or
        // recycled, OfflineLoad shows a tip and closes the activity.
        image_bitmap = MyApplication.MyApp().GetBitmap("EditBitmap");
        OfflineLoad(image_bitmap);

        // Any touch on the canvas first takes the current sticker out of edit mode; returning
        // false leaves the event to the rest of the dispatch.
        llTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchLlTop(view, motionEvent);
            }
        });

        //Top Bar Buttons
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        // Only frame mode shows and wires the share button, so SharePhoto cannot run for other
        // callers.
        if (IsPHotoFrame.equals("yes")) {
            findViewById(R.id.top_bar_share_button).setVisibility(View.VISIBLE);
            findViewById(R.id.top_bar_share_button).setOnClickListener(this);
        }

        //Buttons
        findViewById(R.id.ll_crop).setOnClickListener(this);
        findViewById(R.id.ll_adjust).setOnClickListener(this);
        findViewById(R.id.ll_effect).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);
        findViewById(R.id.ll_sticker).setOnClickListener(this);

        ll_crop_back = findViewById(R.id.ll_crop_back);
        ll_adjust_back = findViewById(R.id.ll_adjust_back);
        ll_effect_back = findViewById(R.id.ll_effect_back);
        ll_text_back = findViewById(R.id.ll_text_back);
        ll_sticker_back = findViewById(R.id.ll_sticker_back);

        img_crop = findViewById(R.id.img_crop);
        img_adjust = findViewById(R.id.img_adjust);
        img_effect = findViewById(R.id.img_effect);
        img_text = findViewById(R.id.img_text);
        img_sticker = findViewById(R.id.img_sticker);

        txt_crop = findViewById(R.id.txt_crop);
        txt_adjust = findViewById(R.id.txt_adjust);
        txt_effect = findViewById(R.id.txt_effect);
        txt_text = findViewById(R.id.txt_text);
        txt_sticker = findViewById(R.id.txt_sticker);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return from a tool activity, so the highlight that selectToolTab set
        // before leaving is cleared again.
        img_crop.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_adjust.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_effect.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_text.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_sticker.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_crop.setVisibility(View.GONE);
        txt_adjust.setVisibility(View.GONE);
        txt_effect.setVisibility(View.GONE);
        txt_text.setVisibility(View.GONE);
        txt_sticker.setVisibility(View.GONE);

        ll_crop_back.setBackground(null);
        ll_adjust_back.setBackground(null);
        ll_effect_back.setBackground(null);
        ll_text_back.setBackground(null);
        ll_sticker_back.setBackground(null);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a bitmap on the canvas, sizing llTop to the bitmap's exact pixel width and height and
     * centring it; the check and the layout run off the UI thread first and then post back, since
     * views may be touched only on the UI thread.
     */
    public void OfflineLoad(final Bitmap frame_bitmap) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // A null or recycled bitmap cannot be drawn, so that case falls to the else
                // branch, which ends the activity.
                if (frame_bitmap != null && !frame_bitmap.isRecycled()) {


                    // A second worker thread whose only job is to post the layout update to the UI
                    // thread.
                    new Thread(new Runnable() {
                        public void run() {
                            PhotoEditorActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llTop.getLayoutParams();
                                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    // The canvas takes the bitmap's pixel size with no scaling, so
                                    // a 1080x1440 bitmap makes llTop 1080x1440 px, and stickers
                                    // added with MATCH_PARENT take the same area.
                                    lp.width = frame_bitmap.getWidth();
                                    lp.height = frame_bitmap.getHeight();
                                    llTop.setLayoutParams(lp);
                                    llTop.requestLayout();

                                    imgFrame.setImageBitmap(frame_bitmap);
                                }
                            });
                        }
                    }).start();
                } else {
                    // Both the toast and finish must run on the UI thread, hence the post.
                    PhotoEditorActivity.this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(PhotoEditorActivity.this.getApplicationContext(), R.string.please_reselect_photo_tip, Toast.LENGTH_LONG).show();
                            PhotoEditorActivity.this.finish();
                        }
                    });
                }
            }
        });

        thread.start();
    }


    Bitmap relativelayoutbitmap = null;

    /**
     * Draws the given layout, with the frame image and every sticker on it, through its drawing
     * cache and writes it as a PNG to path. On a failed write the result is null; on success the
     * bitmap is recycled before it is returned, so callers may only test it for null and must not
     * draw it.
     */
    public Bitmap createfinalbitmap(RelativeLayout relativeLayout, String path) {
        relativeLayout.setDrawingCacheEnabled(true);
        relativeLayout.buildDrawingCache();
        relativelayoutbitmap = relativeLayout.getDrawingCache();

        try {

            // FileOutputStream creates or overwrites the file at path; the parent folder must
            // already exist, which each save task ensures first.
            OutputStream out = new FileOutputStream(path);

            relativelayoutbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            // PNG is a lossless format, the compression factor (100) is ignored

            out.flush();

            out.close();

        } catch (Exception e) {

            e.printStackTrace();
            // Marks the failure so createfinalbitmapOnUiThread and the save tasks report "Save
            // Failed".
            relativelayoutbitmap = null;

        } finally {

            relativeLayout.destroyDrawingCache();
        }
        // The cache is destroyed in finally and switched off afterwards, so the next save builds a
        // fresh cache from the current view state.
        relativeLayout.setDrawingCacheEnabled(false);
        if (relativelayoutbitmap != null)
            relativelayoutbitmap.recycle();
        System.gc();

        return relativelayoutbitmap;

    }

    // createfinalbitmap on the UI thread, where views are drawn, for a background step; null when it fails
    private Bitmap createfinalbitmapOnUiThread(String path) {
        // The drawing has to happen on the UI thread while the caller is a background
        // doInBackground; the FutureTask lets the caller wait for that result.
        FutureTask<Bitmap> drawing = new FutureTask<>(() -> createfinalbitmap(llTop, path));
        // Posts the task to the UI thread; when called from the UI thread itself, it runs at once
        // instead.
        runOnUiThread(drawing);
        try {
            // Blocks the background thread until the UI thread has drawn and written the file; an
            // interrupt or a thrown exception turns into null, the same as a failed write.
            return drawing.get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each tool writes its output under the same key its input was stored under, and only
        // RESULT_OK replaces the displayed bitmap; a cancelled tool leaves image_bitmap as it was.
        if (requestCode == RESULT_ADJUST_IMAGE && resultCode == RESULT_OK) {
            image_bitmap = MyApplication.MyApp().GetBitmap("Adjust");
            OfflineLoad(image_bitmap);
        } else if (requestCode == RESULT_EFFECT_IMAGE && resultCode == RESULT_OK) {
            image_bitmap = MyApplication.MyApp().GetBitmap("Effect");
            OfflineLoad(image_bitmap);
        } else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK) {
            image_bitmap = MyApplication.MyApp().GetBitmap("Crop");
            OfflineLoad(image_bitmap);
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK && intent != null) {
                // Glide loads whatever the "sticker" extra names; the raw RequestBuilder types the
                // listener's resource as Object, cast below.
                RequestBuilder load = Glide.with(PhotoEditorActivity.this).load(intent.getStringExtra("sticker"));
                load.listener(new RequestListener() {
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }
                    // Glide may call this off the UI thread, so adding the view is posted;
                    // returning false lets Glide finish the request normally.
                    public boolean onResourceReady(final Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        PhotoEditorActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                addStickerFromDrawable((Drawable) resource);
                            }
                        });
                        return false;
                    }

                    public void addStickerFromDrawable(Drawable dr) {
                        try {
                            // Only a BitmapDrawable can become a sticker; any other drawable
                            // throws ClassCastException, which the catch turns into a toast.
                            Bitmap stickerBitmap = ((BitmapDrawable) dr).getBitmap();
                            if (stickerBitmap != null) {
                                addStickerView(stickerBitmap);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Image not found, Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // submit starts the load with no view target, so the listener is the only place
                // the loaded image is used.
                load.submit();
            }
        }


    }

    /**
     * super is never called, so the back key always opens the exit dialog instead of finishing or
     * popping the back stack, including the text editor fragment.
     */
    public void onBackPressed() {

        // Skips the dialog while finishing, since a dialog cannot be shown for an activity that is
        // going away.
        if (!PhotoEditorActivity.this.isFinishing()) {
            final Dialog dialog = new Dialog(PhotoEditorActivity.this, R.style.DarkDialogTheme);
            dialog.setContentView(R.layout.dilaog_exit);
            // Neither back nor an outside touch closes the dialog; only the two buttons do, and
            // only confirm ends the activity.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PhotoEditorActivity.this.finish();
                }
            });
            dialog.show();
        }

    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_share_button ) {
            // Ends sticker editing and any text-sticker gesture before llTop is drawn, so the
            // capture shows the stickers in their resting state.
            clearStickerEditState();
            cancelTextStickerTouch();
            new SharePhoto().execute("");
        } else if (id == R.id.top_bar_next_button) {
            clearStickerEditState();
            cancelTextStickerTouch();
            // Frame mode saves to the public Pictures folder and stays open; otherwise the edit
            // goes to app storage and is returned to the caller.
            if (IsPHotoFrame.equals("yes"))
                new PhotoFrameEditor().execute("");
            else
                new SlideshowPhotoEditor().execute("");
        } else if (id == R.id.ll_crop) {

            selectToolTab(img_crop, txt_crop, ll_crop_back);
            // CropActivity reads its input from this map entry and answers under the same "Crop"
            // key, which onActivityResult reads.
            MyApplication.MainBitmap.put("Crop", image_bitmap);
            startActivityForResult(new Intent(getApplicationContext(), CropActivity.class), RESULT_CROP_IMAGE);
        } else if (id == R.id.ll_adjust) {
            selectToolTab(img_adjust, txt_adjust, ll_adjust_back);
            MyApplication.MainBitmap.put("Adjust", image_bitmap);
            // The adjust tool opens only from onAdClosed; the other callbacks only show or dismiss
            // the waiting dialog, so if onAdClosed never fires, AdjustActivity does not start.
            InterstitialUtils.InterstitialKey().Installation(PhotoEditorActivity.this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    GeneralValues.DismissDialog();
                    Intent i = new Intent(PhotoEditorActivity.this, AdjustActivity.class);
                    startActivityForResult(i, RESULT_ADJUST_IMAGE);
                }

                @Override
                public void onAdShow() {
                    GeneralValues.DismissDialog();
                }

                @Override
                public void onAdLoaded() {
                    GeneralValues.ShowDialog(PhotoEditorActivity.this);
                }

                @Override
                public void onAdFailed() {
                    GeneralValues.DismissDialog();
                }
            }, true, false);

        } else if (id == R.id.ll_effect) {
            selectToolTab(img_effect, txt_effect, ll_effect_back);
            // Same handover as adjust, under the "Effect" key; EffectActivity likewise starts only
            // from onAdClosed.
            MyApplication.MainBitmap.put("Effect", image_bitmap);
            InterstitialUtils.InterstitialKey().Installation(PhotoEditorActivity.this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    GeneralValues.DismissDialog();
                    Intent i = new Intent(PhotoEditorActivity.this, EffectActivity.class);
                    startActivityForResult(i, RESULT_EFFECT_IMAGE);
                }

                @Override
                public void onAdShow() {
                    GeneralValues.DismissDialog();
                }

                @Override
                public void onAdLoaded() {
                    GeneralValues.ShowDialog(PhotoEditorActivity.this);
                }

                @Override
                public void onAdFailed() {
                    GeneralValues.DismissDialog();
                }
            }, true, false);
        } else if (id == R.id.ll_text) {
            selectToolTab(img_text, txt_text, ll_text_back);
            openTextEditor(false);
        } else if (id == R.id.ll_sticker) {
            selectToolTab(img_sticker, txt_sticker, ll_sticker_back);
            // Stickers are not drawn into image_bitmap, so nothing is put into the map; the picker
            // result comes back under request code 101.
            InterstitialUtils.InterstitialKey().Installation(PhotoEditorActivity.this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    GeneralValues.DismissDialog();
                    startActivityForResult(new Intent(getApplicationContext(), ListStickerActivity.class), 101);
                }

                @Override
                public void onAdShow() {
                    GeneralValues.DismissDialog();
                }

                @Override
                public void onAdLoaded() {
                    GeneralValues.ShowDialog(PhotoEditorActivity.this);
                }

                @Override
                public void onAdFailed() {
                    GeneralValues.DismissDialog();
                }
            }, true, false);
        }

    }

    /**
     * Resets all five tabs to the unselected tint, hidden label and no background, then marks one;
     * doing the reset first keeps exactly one tab highlighted.
     */
    public void selectToolTab(ImageView img, TextView txt, LinearLayout ll) {
        img_crop.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_adjust.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_effect.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_text.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_sticker.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_crop.setVisibility(View.GONE);
        txt_adjust.setVisibility(View.GONE);
        txt_effect.setVisibility(View.GONE);
        txt_text.setVisibility(View.GONE);
        txt_sticker.setVisibility(View.GONE);

        ll_crop_back.setBackground(null);
        ll_adjust_back.setBackground(null);
        ll_effect_back.setBackground(null);
        ll_text_back.setBackground(null);
        ll_sticker_back.setBackground(null);

        // Only the chosen tab's background and label are changed; the icon tint is changed only
        // when an image view is passed.
        ll.setBackground(getResources().getDrawable(R.drawable.selected_drawable));

        txt.setVisibility(View.VISIBLE);
        if (img != null)
            img.setColorFilter(getResources().getColor(R.color.whites));

    }

    //Open Text Editor

    public final void openTextEditor(boolean isEdit) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            TextEditorFragment textEditorDialogFragment = new TextEditorFragment();
            Bundle bundle = new Bundle();
            // The fragment reads "isEditNot" to tell editing an existing text from adding a new
            // one; this screen always passes false.
            bundle.putBoolean("isEditNot", isEdit);
            textEditorDialogFragment.setArguments(bundle);
            beginTransaction.add(R.id.fl_texteditorfragment, textEditorDialogFragment);
            // Added on top of the editor inside fl_texteditorfragment and put on the back stack,
            // so popping the stack removes it and leaves the canvas in place.
            beginTransaction.addToBackStack(TextEditorFragment.class.getName());
            beginTransaction.commit();
        }
    }

    //Cancel Text Sticker Touch
    public final void cancelTextStickerTouch() {
        TextStickerView textStickerView = currentTextSticker;
        if (textStickerView == null) {
            return;
        }
        // A synthetic ACTION_CANCEL at (0, 0), timed from now to 100 ms later, makes the current
        // text sticker end any touch gesture it was tracking.
        textStickerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0));
    }


    //Touch to llTop Clear Sticker
    public void clearStickerEditState() {
        // Null until the first sticker is added, so this does nothing on a canvas with no
        // stickers.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    /**
     * Same two steps that onClick runs before saving: ends sticker editing and cancels the
     * text-sticker gesture.
     */
    public void prepareNewSticker() {
        clearStickerEditState();
        cancelTextStickerTouch();
    }

    public boolean onTouchLlTop(View view, MotionEvent motionEvent) {
        clearStickerEditState();
        // false means llTop does not consume the touch, so it only clears edit state.
        return false;
    }

    //===============================================================================================
    // Paste Sticker
    //===============================================================================================

    private StickerView mCurrentView;
    /**
     * Stickers in the order they were added, with onTop moving one to the end; it is created in
     * onCreate before any sticker can arrive, so callbacks may use it directly.
     */
    private ArrayList<View> mViews;

    //Add Sticker from Bitmap
    private void addStickerView(Bitmap stickerBitmap) {
        // Each sticker is a full-canvas view holding its own bitmap; the listener below keeps
        // mViews and llTop's children in step on delete.
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(stickerBitmap);


        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                try {
                    // Removed from both the list and the layout, so it no longer appears and is
                    // not drawn into the saved image.
                    mViews.remove(stickerView);
                    llTop.removeView(stickerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // addStickerView has already set mCurrentView through setCurrentEdit, so here edit
                // mode passes from the old sticker to the touched one.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews only; e.g. [a, b, c] with a on top
                // becomes [b, c, a], and one already last returns at once. llTop's child order is
                // not changed here.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                try {
                    // remove(int) returns the element, which is then re-added at index size(), the
                    // end of the list.
                    View stickerTemp = mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // MATCH_PARENT makes the sticker view cover the whole llTop area, the bitmap size set by
        // OfflineLoad.
        llTop.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is switched off before the new one
     * is switched on.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            try {
                mCurrentView.setInEdit(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }


    //Save and Share Photo
    private class SharePhoto extends AsyncTask<String, Void, String> {

        File file;
        Dialog dialog;

        /**
         * A non-cancelable progress dialog stays up until onPostExecute, so the canvas cannot
         * change while it is captured.
         */
        protected void onPreExecute() {
            dialog = new Dialog(PhotoEditorActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View inflate = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(inflate);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected String doInBackground(String... params) {
            // The share copy always goes to temp.png in the external cache folder, so each share
            // overwrites the previous one.
            if (createfinalbitmapOnUiThread(getExternalCacheDir() + File.separator + "temp.png") == null)
                return null;
            file = new File(getExternalCacheDir() + File.separator + "temp.png");
            MediaScannerConnection.scanFile(PhotoEditorActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            return file.getPath();
        }

        protected void onPostExecute(String path) {
            dialog.dismiss();
            if (path == null) {
                Toast.makeText(PhotoEditorActivity.this, "Save Failed", Toast.LENGTH_LONG).show();
                return;
            }
            // Resets AppOpenManager's static isShowingAd and appOpenAd before leaving for the
            // chooser.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                // The file is exposed through a FileProvider content URI under the authority of
                // the application id plus ".provider", which the manifest's provider must declare
                // and whose paths must include the cache folder.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PhotoEditorActivity.this, BuildConfig.APPLICATION_ID + ".provider", file.getAbsoluteFile()));
                sendIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                startActivity(Intent.createChooser(sendIntent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the canvas into a public Pictures subfolder and registers it with the media store,
     * then reports success or failure with a toast without leaving the screen.
     */
    private class PhotoFrameEditor extends AsyncTask<String, Void, String> {
        File file;
        Dialog dialog;

        protected void onPreExecute() {
            dialog = new Dialog(PhotoEditorActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View inflate = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(inflate);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected String doInBackground(String... params) {
            // File name from the current time with a 12-hour hour and an am/pm marker; two saves
            // within the same second get the same name, and the second overwrites the first.
            String name = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault()).format(Calendar.getInstance().getTime()) + ".png";
            // Public external storage, created on first use; mkdirs failing is not checked, and
            // the write in createfinalbitmap then fails and returns null.
            File photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Marriage Photo Frame");
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }

            // null means the PNG was not written, so no scan or media-store entry is made for a
            // missing file.
            if (createfinalbitmapOnUiThread(photoDir + File.separator + name) == null)
                return null;
            file = new File(photoDir + File.separator + name);

            MediaScannerConnection.scanFile(PhotoEditorActivity.this, new String[]{this.file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });

            //Show In Gallery
            try {
                // From Android 11 (API 30) up, only a scan broadcast with the file URI is sent;
                // below that, a MediaStore row is inserted first and its content URI is broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Uri contentUri = Uri.fromFile(file);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                } else {
                    // The row takes the size of the file just written, read back from disk.
                    long lengthOfFile = new File(file.getAbsolutePath()).length();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.ImageColumns.DATA, this.file.getAbsolutePath());
                    contentValues.put(MediaStore.Images.ImageColumns.SIZE, lengthOfFile);
                    contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
                    // DATE_MODIFIED and DATE_ADDED are in seconds and DATE_TAKEN in milliseconds,
                    // hence the division by 1000 on the first two only.
                    contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    Uri contentUri2 = PhotoEditorActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return file.getPath();
        }

        protected void onPostExecute(String path) {
            dialog.dismiss();
            // A null path means createfinalbitmapOnUiThread failed, so the message switches to
            // "Save Failed".
            Toast.makeText(PhotoEditorActivity.this, path == null ? "Save Failed" : "Save Successfully", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the canvas into app-specific external storage and returns the path to the calling
     * activity instead of keeping the editor open.
     */
    private class SlideshowPhotoEditor extends AsyncTask<String, Void, String> {
        File file;
        Dialog dialog;

        protected void onPreExecute() {
            dialog = new Dialog(PhotoEditorActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View inflate = getLayoutInflater().inflate(R.layout.dialog_save, null);
            dialog.setContentView(inflate);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected String doInBackground(String... params) {
            String name = new SimpleDateFormat("yyyyMMddhhmmssa", Locale.getDefault()).format(Calendar.getInstance().getTime()) + ".png";
            // getExternalFilesDir is private to the app, so the scan below is the only step that
            // informs the media scanner.
            File editDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Edit Photo");
            if (!editDir.exists()) {
                editDir.mkdirs();
            }
            if (createfinalbitmapOnUiThread(editDir + File.separator + name) == null)
                return null;
            file = new File(editDir + File.separator + name);
            MediaScannerConnection.scanFile(PhotoEditorActivity.this, new String[]{this.file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {


                public void onScanCompleted(String str, Uri uri) {
                }
            });
            return file.getPath();
        }

        protected void onPostExecute(String path) {
            dialog.dismiss();
            if (path == null) {
                Toast.makeText(PhotoEditorActivity.this, "Save Failed", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("update_image", file.getAbsolutePath());
            // The caller receives result code 50 with the saved file's absolute path in
            // "update_image"; a failed save shows a toast and keeps the editor open.
            PhotoEditorActivity.this.setResult(50, intent);
            PhotoEditorActivity.this.finish();
        }
    }


}
