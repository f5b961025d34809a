/*
 * Shows the photos held in MyApplication's shared selected-image list in a two-column grid, where
 * they can be dragged to reorder, removed, or opened in PhotoEditorActivity. An edited image comes
 * back either as result 101/50 or as an "update_image" broadcast received while the screen is
 * resumed, and it replaces the entry at image_position. When started with the ACTION_SEND extra,
 * the screen works as an arrange/edit step. It snapshots the list at creation, restores that
 * snapshot on back, and returns RESULT_OK with extra_reload_image. Otherwise, "next" sets the
 * video size and theme defaults and opens PreviewActivity. Add-more, next and edit each show an
 * interstitial first and navigate only from its onAdClosed callback.
 */
package com.valrelin.marriagevideomaker.slideshow.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.photoeditor.PhotoEditorActivity;
import com.valrelin.marriagevideomaker.slideshow.THEMES;
import com.valrelin.marriagevideomaker.slideshow.adapter.ArrangeImageAdapter;
import com.valrelin.marriagevideomaker.slideshow.adapter.interfaces.SimpleItemTouchHelperCallback;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.FileUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.PrefUtils;
import com.valrelin.marriagevideomaker.templatevideomaker.Util;

import java.io.File;
import java.util.ArrayList;

public class EditImageActivity extends AppCompatActivity implements ArrangeImageAdapter.ArrangeImageInterface, ArrangeImageAdapter.DragStartListener {

    int PassIntent;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PREVIEW_IMAGE = 9;
    private static final int ADD_MORE_IMAGE = 100;

    private ItemTouchHelper itemtouchhelper;
    private RecyclerView rvVideoAlbum;
    private MyApplication myApp;
    /**
     * True when the launching intent carries the ACTION_SEND extra; it switches back and next from
     * normal navigation to restore-or-return-result behaviour.
     */
    private boolean arrange_edit_image = false;
    /**
     * Index of the image last opened for editing; both the broadcast receiver and the 101 result
     * write the new image into this slot.
     */
    public int image_position = 0;
    public ArrangeImageAdapter arrangeimageadapter;
    /**
     * Set by remove, move, edit and child-activity results, and sent back to the caller as
     * extra_reload_image.
     */
    public boolean reload_image = false;
    /**
     * layoutWidth and layoutHeight are the bounds the edit bitmap is resized to before it goes to
     * the photo editor.
     */
    public int displayWidth, displayHeight, layoutWidth, layoutHeight;
    /**
     * Snapshot of the shared list taken at creation in arrange/edit mode; addAll copies the
     * ImageData references into a separate ArrayList, so later clear() or set() calls on the
     * shared list leave it intact.
     */
    ArrayList<ImageData> list_selected_image = new ArrayList<>();

    /**
     * Registered in onResume and unregistered in onPause, so editor updates are only applied while
     * this screen is in the foreground.
     */
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && "update_image".equals(intent.getAction())) {
                // Clamps a stale position to the last index, e.g. list size 3 with image_position
                // 5 becomes 2.
                if (MyApplication.MyApp().GetSelectedImage().size() <= image_position) {
                    image_position = MyApplication.MyApp().GetSelectedImage().size() - 1;
                }
                // Lowers the selection count of the entry being replaced by one when that count is
                // not negative, before it leaves the list.
                if (MyApplication.MyApp().GetSelectedImage().get(image_position).GetCountSelectImage() >= 0) {
                    MyApplication.MyApp().GetSelectedImage().get(image_position).SetCountSelectImage(MyApplication.MyApp().GetSelectedImage().get(image_position).GetCountSelectImage() - 1);
                }
                // FileUtils.tempImageData is a static set elsewhere and holds the edited image to
                // put in this slot.
                MyApplication.MyApp().GetSelectedImage().set(image_position, FileUtils.tempImageData);
                reload_image = true;
                arrangeimageadapter.notifyDataSetChanged();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slideshow_activity_arrange_image);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;

        // Leaves out two R.dimen.fivezero heights from the screen height; e.g. with 150 px each on
        // a 1920 px display, layoutHeight is 1920 − 300 = 1620.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        myApp = MyApplication.MyApp();

        // After the activity is recreated with an empty shared list there is nothing to arrange,
        // so it closes at once.
        if (savedInstanceState != null && MyApplication.MyApp().GetSelectedImage().size() == 0) {
            finish();
            return;
        }

        // The ACTION_SEND extra is only a mode flag here; the add-more button passes the same flag
        // on to SelectImageActivity.
        arrange_edit_image = getIntent().hasExtra(Intent.ACTION_SEND);
        if (arrange_edit_image){
            list_selected_image.clear();
            list_selected_image.addAll(MyApplication.MyApp().GetSelectedImage());
        }

        DefineObject();
    }

    private void DefineObject() {

        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Opens SelectImageActivity with ADD_MORE_IMAGE only after the interstitial closes; the
        // loading dialog shows on ad load and is dismissed on show, fail or close.
        findViewById(R.id.top_bar_add_more_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InterstitialUtils.InterstitialKey().Installation(EditImageActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdFailed() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdLoaded() {
                        GeneralValues.ShowDialog(EditImageActivity.this);
                    }

                    @Override
                    public void onAdShow() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        GeneralValues.DismissDialog();
                        startActivityForResult(new Intent(EditImageActivity.this, SelectImageActivity.class).putExtra(Intent.ACTION_SEND, true), ADD_MORE_IMAGE);
                    }
                }, true, false);
            }
        });

        findViewById(R.id.top_bar_next_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InterstitialUtils.InterstitialKey().Installation(EditImageActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdFailed() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdLoaded() {
                        GeneralValues.ShowDialog(EditImageActivity.this);
                    }

                    @Override
                    public void onAdShow() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        GeneralValues.DismissDialog();
                        // false means no restore: in arrange/edit mode the current order is
                        // returned, otherwise preview starts.
                        finishEditOrPreview(false);
                    }
                }, true, false);
            }
        });

        rvVideoAlbum = findViewById(R.id.rvVideoAlbum);
        GridLayoutManager grid = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // The activity serves as the adapter's callbacks for remove, move, edit and drag start.
        arrangeimageadapter = new ArrangeImageAdapter(this, this, this);

        findViewById(R.id.list_empty).setVisibility(View.GONE);

        rvVideoAlbum.setLayoutManager(grid);
        rvVideoAlbum.setItemAnimator(new DefaultItemAnimator());
        rvVideoAlbum.setAdapter(arrangeimageadapter);

        // The touch helper passes drag moves to the adapter; drags begin through onStartDrag
        // below.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(arrangeimageadapter);
        itemtouchhelper = new ItemTouchHelper(callback);
        itemtouchhelper.attachToRecyclerView(rvVideoAlbum);
    }

    private void startPreview() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Chooses a square video size from the screen width: 720 → 480, 900 → 720, and 1080 or
        // wider → 1080.
        if (width <= 720) {
            MyApplication.VIDEO_WIDTH = 480;
            MyApplication.VIDEO_HEIGHT = 480;
        } else if (width < 1080) {
            MyApplication.VIDEO_WIDTH = 720;
            MyApplication.VIDEO_HEIGHT = 720;
        } else {
            MyApplication.VIDEO_WIDTH = 1080;
            MyApplication.VIDEO_HEIGHT = 1080;
        }

        // Resets the shared preview settings before every preview: Shine theme, which is also
        // saved to prefs, 2.0 s per image, no music, frame -1, and frame and theme positions 0.
        MyApplication.MyApp().selected_theme = THEMES.Shine;
        PrefUtils.saveSelectedTheme(this, THEMES.Shine.toString());

        MyApplication.MyApp().SetVideoTime(2.0f);
        MyApplication.MyApp().selectmusic = false;
        MyApplication.MyApp().SetVideoFrame(-1);
        MyApplication.MyApp().SetFramePosition(0);
        MyApplication.MyApp().SetThemePosition(0);
        startActivityForResult(new Intent(this, PreviewActivity.class), PREVIEW_IMAGE);
    }

    /**
     * back_press true puts back the snapshot taken in onCreate; either way, arrange/edit mode
     * finishes with RESULT_OK and the reload flag.
     */
    private void finishEditOrPreview(boolean back_press) {
        if (arrange_edit_image) {
            if (back_press){
                // The shared list is cleared before the snapshot is installed; the snapshot is a
                // separate ArrayList, so clearing does not empty it.
                MyApplication.MyApp().GetSelectedImage().clear();
                MyApplication.MyApp().SetSelectedImage(list_selected_image);
            }
            arrange_edit_image = false;
            Intent i = new Intent();
            i.putExtra("extra_reload_image", reload_image);
            setResult(Activity.RESULT_OK, i);
            finish();
        }else {
            startPreview();
        }
    }

    @Override
    public void OnRemoveImage() {
        reload_image = true;
    }

    @Override
    public void OnMoveImage() {
        reload_image = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; both request codes just mark a reload and refresh the grid
        // from the shared list.
        if (resultCode == -1) {
            reload_image = true;
            if (requestCode == PREVIEW_IMAGE) {
                arrangeimageadapter.notifyDataSetChanged();
            } else if (requestCode == ADD_MORE_IMAGE) {
                arrangeimageadapter.notifyDataSetChanged();
            }
        }

        // Photo editor returned an updated image path for the edited position
        if (requestCode == 101 && resultCode == 50) {
            if (data != null) {
                // The edited result becomes a new ImageData with count 1 and the returned path,
                // and it is also kept in FileUtils.tempImageData.
                FileUtils.tempImageData = new ImageData();
                FileUtils.tempImageData.SetCountSelectImage(1);
                FileUtils.tempImageData.SetImagePath(data.getStringExtra("update_image"));

                MyApplication.MyApp().GetSelectedImage().set(image_position, FileUtils.tempImageData);
                reload_image = true;
                arrangeimageadapter.notifyDataSetChanged();
            }
        }
    }

    public void onBackPressed() {
        // In arrange/edit mode, back discards the changes by restoring the snapshot instead of
        // doing a normal back navigation.
        if (arrange_edit_image) {
            finishEditOrPreview(true);
        } else {
            AppUtils.trackBackPress(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(MyReceiver, new IntentFilter("update_image"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(MyReceiver, new IntentFilter("update_image"));
        }
        // Refreshes the grid because other screens may have changed the shared list while this one
        // was paused.
        if (arrangeimageadapter != null) {
            arrangeimageadapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is caught and logged.
            unregisterReceiver(MyReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void OnEditImage(final int position, final String path) {
        // -1 means the adapter has no valid position, and nothing happens.
        if (position != -1) {
            image_position = position;
            File file = new File(MyApplication.MyApp().GetSelectedImage().get(position).imagePath);
            if (file.exists()) {
                // The image is decoded and resized to the layout bounds on the calling thread
                // before the editor is opened.
                Bitmap load_bmp = GeneralValues.ResizeBitmap(Util.CreateFilePathBitmap(MyApplication.MyApp().GetSelectedImage().get(position).imagePath, -1), layoutWidth, layoutHeight);
                if (load_bmp != null) {
                    if (!load_bmp.isRecycled()) {
                        // Posts to the main looper so that storing the bitmap, showing the ad and
                        // starting the editor happen on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // The resized bitmap is left in the shared MainBitmap map under
                                // "EditBitmap" for the editor screen.
                                MyApplication.MainBitmap.put("EditBitmap", load_bmp);
                                InterstitialUtils.InterstitialKey().Installation(EditImageActivity.this, new InterstitialUtils.AdsCallback() {
                                    @Override
                                    public void onAdFailed() {
                                        GeneralValues.DismissDialog();
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        GeneralValues.ShowDialog(EditImageActivity.this);
                                    }

                                    @Override
                                    public void onAdShow() {
                                        GeneralValues.DismissDialog();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        GeneralValues.DismissDialog();
                                        Intent intent = new Intent(getApplicationContext(), PhotoEditorActivity.class);
                                        intent.putExtra("image_path", MyApplication.MyApp().GetSelectedImage().get(position).imagePath);
                                        // Request code 101 pairs with the result-code-50 branch in
                                        // onActivityResult that writes the edited path into
                                        // image_position.
                                        intent.putExtra("photo_frame", "no");
                                        startActivityForResult(intent, 101);
                                    }
                                }, true, false);
                            }
                        });
                    }
                }
            } else {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this, getString(R.string.image_not_exist), 0).show();
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewholder) {
        // Hands the touched item to ItemTouchHelper so the grid starts a drag-reorder.
        itemtouchhelper.startDrag(viewholder);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
