package com.valrelin.marriagevideomaker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// Host parts of a phone that Robolectric lacks, shadows named in robolectric.properties, so that the
// start runner and the tests share them:
// - Player and Retriever stand in for the phone's media decoders (MediaPlayer,
//   MediaMetadataRetriever): a file opened by its path or by a content://media URI reports the
//   duration that ffprobe reads from it, as the media index stand-in does. The retriever, like a
//   phone's, tells no duration for a file that holds none.
// - Pictures stands in for MediaStore.Images.Media.getBitmap, which decodes the picture read through
//   the content resolver, as on the phone.
public final class HostMedia {
    private HostMedia() {
    }

    // the file behind a path or a file: or content://media URI; null when the index has no such row
    private static File file(String source) {
        Uri uri = Uri.parse(source);
        // A file: URI maps to its path, and anything that is not a content URI is taken as a plain
        // path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return new File(uri.getPath());
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return new File(source);
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A missing row gives null, which duration turns into -1.
            return row != null && row.moveToFirst() ? new File(row.getString(0)) : null;
        }
    }

    // the file's duration in milliseconds, or -1 when there is no file
    private static long duration(String source) {
        File file = file(source);
        return file != null && file.isFile() ? MediaProvider.duration(file.getPath()) : -1;
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        protected void setDataSource(String path) throws IOException {
            long duration = duration(path);
            // Only a file that exists gets media info, with no preparation delay. Other sources
            // are left to the shadow's own handling.
            if (duration >= 0)
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) duration, 0));
            super.setDataSource(path);
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private static void addDuration(DataSource source, long duration) {
            // A duration of 0 or -1 adds no key, so METADATA_KEY_DURATION reads as absent.
            if (duration > 0)
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }

        @Implementation
        protected void setDataSource(String path) {
            // The metadata is registered before the super call, which looks it up by the same
            // DataSource.
            addDuration(DataSource.toDataSource(path), duration(path));
            super.setDataSource(path);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            addDuration(DataSource.toDataSource(context, uri), duration(uri.toString()));
            super.setDataSource(context, uri);
        }
    }

    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // A stream that does not decode gives null. The stream is closed either way.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
