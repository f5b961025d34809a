/*
 * Lets the user browse the device's images grouped by folder and fill an ordered list of image
 * paths received from the caller, then hands the edited list back. onCreate reads videodata,
 * img_list and position from the launching intent and queries MediaStore for every image. It
 * builds an "All Images" folder plus one folder per bucket name and shows the first folder's files
 * in a grid. setSelectedImageSize, given an image path, runs an interstitial ad flow and then
 * opens CropActivity for the slot held in the static ImageSelectAdapter.selectedIndex.
 * onActivityResult writes the cropped path into that slot and moves the index on. Next returns the
 * list with RESULT_OK, while Back just finishes.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.crop.CropActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.model.VideoData;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.adapter.AdapterImageSelect;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.adapter.ImageFolderAdapter;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.adapter.ImageSelectAdapter;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.modalclass.AlbumFile;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.modalclass.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoSelectImageActivity extends AppCompatActivity {
    public FrameLayout imgBack , imgNext ;
    TextView txt_number_image ;
    /**
     * Not read here beyond being forwarded unchanged to CropActivity as "videodata".
     */
    public VideoData videodata;

    public Handler uiHandler = new Handler();
    public RecyclerView rv_image_list , rv_image_selection ,all_folder_recyclerview;
    /**
     * After onCreate, index 0 is the "All Images" folder, and the bucket folders follow it.
     */
    public ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
    /**
     * Holds the same folder objects as albumFolders, and it is handed to the folder adapter each
     * time the folder list is opened.
     */
    public ArrayList<AlbumFolder> displayedFolders = new ArrayList<>();
    /**
     * Holds the very list returned by the folder's getAlbumFiles, not a copy.
     */
    public ArrayList<AlbumFile> currentAlbumFiles = new ArrayList<>();
    public AdapterImageSelect list_image_adapter;
    public ImageSelectAdapter image_select_adapter;
    /**
     * One entry per slot to fill, and its size drives the "1-N photos" prompt. Crop results
     * replace entries in place, so the list keeps its length.
     */
    public ArrayList<String> img_list = new ArrayList<>();
    /**
     * Read from the intent, defaulting to 0, and only passed to the ImageSelectAdapter
     * constructor.
     */
    public int position;
    public TextView sp_album_name;
    public LinearLayout albumClick;
    public ImageFolderAdapter image_folder_adapter;
    public ImageView icon_arrow;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_select_image);
        imgBack = findViewById(R.id.ib_icon_back);
        imgNext = findViewById(R.id.ib_icon_next);
        txt_number_image = findViewById(R.id.txt_number_image);
        rv_image_list = findViewById(R.id.rv_image_list);
        rv_image_selection = findViewById(R.id.rv_image_selection);
        all_folder_recyclerview = findViewById(R.id.all_folder_recyclerview);
        sp_album_name =  findViewById(R.id.sp_album_name);
        albumClick =  findViewById(R.id.albumClick);
        icon_arrow =  findViewById(R.id.icon_arrow);


        // Toggles the folder list. Opening it resets the label to albumFolders.get(0), the All
        // Images folder, and rebinds the adapter to displayedFolders.
        albumClick.setOnClickListener(v -> {
            if (all_folder_recyclerview.getVisibility() == View.VISIBLE) {
                all_folder_recyclerview.setVisibility(View.GONE);
                icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_up);
            } else {
                icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_down);
                sp_album_name.setText(albumFolders.get(0).getName());
                all_folder_recyclerview.setVisibility(View.VISIBLE);
                image_folder_adapter.folders = displayedFolders; // Display all folders
                image_folder_adapter.notifyDataSetChanged();
            }
        });
        if (getIntent().getExtras() != null) {
            videodata = (VideoData) getIntent().getSerializableExtra("videodata");
            img_list = getIntent().getStringArrayListExtra("img_list");
            position = getIntent().getIntExtra("position", 0);
        }
        // Images of the current folder are shown three per row.
        rv_image_list.setLayoutManager(new GridLayoutManager(this, 3));
        list_image_adapter = new AdapterImageSelect(this );
        rv_image_list.setAdapter(list_image_adapter);


        rv_image_selection.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        image_select_adapter = new ImageSelectAdapter(this, position);
        rv_image_selection.setAdapter(image_select_adapter);
        image_select_adapter.setImages(img_list);



        all_folder_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        image_folder_adapter = new ImageFolderAdapter(this);
        all_folder_recyclerview.setAdapter(image_folder_adapter);

// Folders keyed by bucket name
        Map<String, AlbumFolder> folderMap = new HashMap<>();
        // Every queried image also lands here, so this folder is a superset of all bucket folders.
        // It is marked checked because it is shown first.
        AlbumFolder allImagesFolder = new AlbumFolder();
        allImagesFolder.setChecked(true);
        allImagesFolder.setName("All Images");

        Uri queryUri;
        // On Android Q and later, the query goes through the external volume's content URI; older
        // versions use the legacy EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            queryUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

// Perform the query
        Cursor cursor = getContentResolver().query(queryUri, imageProjection, null, null, null);
        // A null cursor leaves only the empty All Images folder, which is still displayed.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(0);
                String folderName = cursor.getString(1);
                String mimeType = cursor.getString(2);
                long dateAdded = cursor.getLong(3);
                float latitude = cursor.getFloat(4);
                float longitude = cursor.getFloat(5);
                long size = cursor.getLong(6);

                AlbumFile albumFile = new AlbumFile();
                albumFile.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                albumFile.setPath(imagePath);
                albumFile.setBucketName(folderName);
                albumFile.setMimeType(mimeType);
                albumFile.setAddDate(dateAdded);
                albumFile.setLatitude(latitude);
                albumFile.setLongitude(longitude);
                albumFile.setSize(size);


                // The same AlbumFile object is shared between All Images and its bucket folder.
                allImagesFolder.addAlbumFile(albumFile);

                // Add or update album folders
                AlbumFolder folder = folderMap.get(folderName);
                if (folder != null) {
                    folder.addAlbumFile(albumFile);
                } else {
                    folder = new AlbumFolder();
                    folder.setName(folderName);
                    folder.addAlbumFile(albumFile);
                    folderMap.put(folderName, folder);
                }
            }
            cursor.close();
        }

        // All Images is always first. The bucket folders follow in HashMap iteration order, which
        // is not alphabetical and not guaranteed stable.
        ArrayList<AlbumFolder> albumList = new ArrayList<>();
        // Sorting relies on AlbumFile's own compareTo ordering.
        Collections.sort(allImagesFolder.getAlbumFiles());
        albumList.add(allImagesFolder);

        for (Map.Entry<String, AlbumFolder> entry : folderMap.entrySet()) {
            AlbumFolder folder = entry.getValue();
            Collections.sort(folder.getAlbumFiles());
            albumList.add(folder);
        }
        albumFolders = albumList;
        for (int i = 0; i < albumFolders.size(); i++) {
            displayedFolders.add(albumFolders.get(i));
        }

        // The grid starts on folder 0, All Images, by pointing the adapter's field at that
        // folder's list.
        if (displayedFolders.size() > 0) {
            currentAlbumFiles = albumFolders.get(0).getAlbumFiles();
            list_image_adapter.imageFiles = currentAlbumFiles;
            list_image_adapter.notifyDataSetChanged();
            sp_album_name.setText( albumFolders.get(0).getName());
        }



        // Returns img_list, including any crop replacements, under "arrays" with RESULT_OK.
        imgNext.setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("arrays", img_list);
            setResult(RESULT_OK, returnIntent);
            finish();
        });
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        imgBack.setOnClickListener(v -> {
            finish();
        });
        // With no extras, img_list stays empty, so this reads "Please selected 1-0 photos". With 4
        // paths, it reads "1-4".
        txt_number_image.setText("Please selected 1-" + img_list.size() +" photos");
    }
    /**
     * This field initializer runs at construction, before onCreate queries with it. Reordering
     * these columns would break the index-based reads in the cursor loop.
     */
    public final String[] imageProjection = {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,  MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.LATITUDE
            , MediaStore.Images.Media.LONGITUDE, MediaStore.MediaColumns.SIZE
    };

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The crop screen opens only from onAdClosed. onAdFailed and onAdShow just dismiss the
     * progress dialog, which onAdLoaded shows.
     */
    public void setSelectedImageSize(String url) {
        InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdFailed() {
                GeneralValues.DismissDialog();
            }
            @Override
            public void onAdLoaded() {
                GeneralValues.ShowDialog(VideoSelectImageActivity.this);
            }
            @Override
            public void onAdShow() {
                GeneralValues.DismissDialog();
            }
            @Override
            public void onAdClosed() {
                GeneralValues.DismissDialog();
                Intent intent = new Intent(VideoSelectImageActivity.this, CropActivity.class);
                intent.putExtra("videodata", videodata);
                intent.putExtra("mUrl", url);
                // Passes the slot being edited. Request code 100 is the one onActivityResult
                // checks for.
                intent.putExtra("index", ImageSelectAdapter.selectedIndex);
                startActivityForResult(intent, 100);
            }
        }, true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from CropActivity's request 100 is handled. Any other result
        // leaves img_list untouched.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String cropUrl = data.getStringExtra("cropUrl");
            if (cropUrl != null) {
                File file = new File(cropUrl);
                // Broadcasting a media scan of the cropped file lets it show up in MediaStore
                // queries.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                // The cropped path replaces the current slot, and then the index advances unless
                // this was the last slot. With 3 slots at index 1, slot 1 is set and the index
                // becomes 2. At index 2 the index stays 2, so a further crop overwrites the last
                // slot.
                img_list.set(ImageSelectAdapter.selectedIndex, cropUrl);
                if (ImageSelectAdapter.selectedIndex < img_list.size() -1 ) {
                    ImageSelectAdapter.selectedIndex = ImageSelectAdapter.selectedIndex + 1;
                }
                // Re-sending the list refreshes the selection strip with the new path and index.
                image_select_adapter.setImages(img_list);
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears anything still queued on uiHandler so nothing runs after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
