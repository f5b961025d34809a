/*
 * Static helpers for the template video screens: path and command strings, bitmap loading from
 * files, assets and content URIs with downsampling, bitmap saving, transparent-border trimming,
 * and network and memory checks. Both loaders work the same way. A bounds-only decode reads the
 * size, then an integer sample factor taken from the shorter side shrinks the real decode. Path
 * helpers join with File.separator and format with Locale.ENGLISH; of the path helpers, only
 * CreateVideoPath touches the disk, by creating its folder.
 */
package com.valrelin.marriagevideomaker.templatevideomaker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.MediaItem;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.templatevideomaker.model.VideoData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {
    public static VideoData videoDatas;


 public static boolean isOnline(Context context)
 {
     ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
     // A network that is still connecting counts as online; a null active network means offline.
     return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
 }
    public static String ZiptoUnZip(String input, String destDir) {



       // Builds a 7-Zip extract command but does not run it: x keeps folder structure, -o takes
       // the output directory with no space after it, and the single quotes keep paths with spaces
       // as one argument.
       return  String.format("7z x '%s' '-o%s' ", input, destDir);


    }

    public static String Path_Formate(String formate, Object... obj)
    {
        // Locale.ENGLISH keeps formatted digits in ASCII whatever the device language is.
        return String.format(Locale.ENGLISH,formate,obj);
    }
    public static String Generate_Real_Path(String path, String path2) {
        // The file name is checked before the directory, so when both are null the message names
        // the file; ("/a/b", "c.png") gives "/a/b/c.png".
        if (path2 != null) {
            if (path != null ) {
                return Path_Formate("%s%s%s", path, File.separator, path2);
            }
            throw new IllegalStateException("can't generate real path, the directory is null");
        }
        throw new IllegalStateException("can't generate real path, the file name is null");
    }


    public static Bitmap AssetsToBitmap(Context context, String assetName) {
        try {
            InputStream open = context.getAssets().open(assetName);
            // A missing asset yields null instead of an exception.
            return BitmapFactory.decodeStream(open);
        } catch (IOException e) {
            return null;
        }
    }

    public static File BitmapToFile(File file, Bitmap bmp) {
        // PNG is lossless, so the quality of 100 has no effect; the same File is returned even
        // when writing fails, because the IOException is only printed, while a null bitmap throws.
        if (bmp != null) {
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        }
        throw new IllegalArgumentException("bmp should not be null");
    }



    public static String JsonFileToString(String path)
    {
        String line;
        String  json = "";
        try
        {
            FileInputStream fin = new FileInputStream(new File(path));

            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            StringBuilder sb = new StringBuilder();
            // Lines are joined without their line breaks, which JSON tolerates; any failure,
            // including a missing file, leaves the result as the empty string.
            while ((line = reader.readLine()) != null)
            {

                sb.append(line);

            }
            fin.close();
              json = sb.toString();
        }
        catch (Throwable t) {
            Log.getStackTraceString(t);
        }

     return    json;
    }

    public static String WatermarkPath() {
        // The trailing separator lets callers append a file name directly.
        return MyApplication.watermark_path + File.separator;
    }

    public static String CropImagePath() {
        return MyApplication.crop_path + File.separator;
    }



    public static List<MediaItem> VideoPathToArrayList(String  path)
    {
        // Wraps one path as a single-item ExoPlayer playlist.
        List<MediaItem> mediaItems = new ArrayList<>();
                mediaItems.add(UriToMediaItem(Uri.parse(path)));
     return mediaItems;
    }
    private static MediaItem UriToMediaItem(Uri uriNew)
    {
        MediaItem.Builder mediaItem = new MediaItem.Builder();
        mediaItem.setUri(uriNew);
        return mediaItem.build();
    }

    public static void appendPair(StringBuilder builder, String key, String value) {
        // Key and value go back to back with no separator, so any spacing must be part of one of
        // them.
        builder.append(key);
        builder.append(value);
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    public static String CreateVideoPath(Context context)
    {
        // Folder under the public Movies directory, always ending in a separator; mkdirs runs only
        // when it is missing, and the path is returned either way.
        String  path  =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) +File.separator+ "Bday Video Maker" +File.separator;
        if(fileExists(path))
        {
            return path;
        }else {
            new File(path).mkdirs();

            return path;
        }

    }

    /**
     * Loads a file so its shorter side is at most size pixels, or at full resolution when size is
     * 0 or less. An empty path or any failure while opening or decoding returns null.
     */
    public static Bitmap CreateFilePathBitmap(String url, int size) {
        if (TextUtils.isEmpty(url))
        {
            return null;
        }
        File file = new File(url);
        InputStream openInputStream= null;

        Bitmap decodeStream;
        try
        {
            FileInputStream fin = new FileInputStream(file);

              if(size>0)
              {
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  // The bounds pass consumes the stream, so it is closed here and the file is
                  // reopened for the real decode.
                  options.inJustDecodeBounds = true;
                  BitmapFactory.decodeStream(fin,null,options);
                  fin.close();
                  int old_w = options.outWidth;
                  int old_h = options.outHeight;

                  // For a 4000x3000 photo and size 720, 3000/720 = 4, so the decode is about
                  // 1000x750; a factor below 2 decodes at full size instead.
                  int inSampleSize =  Math.min(old_w, old_h) / size;

                  if (inSampleSize >= 2) {
                      options.inSampleSize = inSampleSize;
                      options.inJustDecodeBounds = false;
                      options.inDither = false;

                      options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                      openInputStream = new FileInputStream(file);
                      decodeStream = BitmapFactory.decodeStream(openInputStream, null, options);
                  } else {
                      openInputStream = new FileInputStream(file);

                      try {
                          decodeStream = BitmapFactory.decodeStream(openInputStream);
                      } catch (Throwable e) {
                          if (openInputStream != null) {
                              try {
                                  openInputStream.close();
                              } catch (Throwable closeError) {
                                  closeError.printStackTrace();
                              }
                          }
                          throw e;
                      }
                  }


                  if (decodeStream != null)
                  {
                      try {
                          int min = Math.min(decodeStream.getWidth(), decodeStream.getHeight());
                          // This step finishes the fit. Continuing the example, 750 > 720 gives a
                          // scale of 720/750 = 0.96 and a 960x720 result. If scaling throws, the
                          // unscaled bitmap is returned.
                          if (min > size) {
                       decodeStream = scaleBitmap(decodeStream, (float) size / min);
                          }
                      } catch (Throwable e) {
                          e.printStackTrace();
                          return decodeStream;
                      }
                  }
                  if (openInputStream != null) {
                      try {
                          openInputStream.close();
                          return decodeStream;
                      } catch (Throwable e) {
                          e.printStackTrace();
                          return decodeStream;
                      }
                  }
                  return decodeStream;
              }

            decodeStream = BitmapFactory.decodeStream(fin);
            try {
                fin.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return decodeStream;
        } catch (Throwable e) {
            e.printStackTrace();

        }


        return null;
    }

    /**
     * Filtering smooths the scaled pixels, and the result is a new bitmap beside the source.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale)
    {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    public static boolean isLowMemoryDevice(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes, so a heap of 32 MB or less counts
        // as low; a missing service counts as not low.
        return am != null && am.getMemoryClass() <= 32;
    }
    /**
     * Same sampling as CreateFilePathBitmap, but it reads through the ContentResolver, so content
     * URIs work, and it skips the final scale. A 4000x3000 image with maxSize 720 comes back about
     * 1000x750. A null URI or any failure returns null.
     */
    public static Bitmap CreateURIBitmap(Context context, Uri fileUri, int maxSize, boolean b)
    {
        if (fileUri == null) {
            return null;
        }
        InputStream openInputStream = null;
        Bitmap bitmap;

        try
        {
            openInputStream =  context.getContentResolver().openInputStream(fileUri);
           if (maxSize>0)
           {
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inJustDecodeBounds = true;
               BitmapFactory.decodeStream(openInputStream, null, options);
               int old_w = options.outWidth;
               int old_h = options.outHeight;

               int inSampleSize =  Math.min(old_w, old_h) / maxSize;

               if (inSampleSize >= 2) {

                   options.inSampleSize = inSampleSize;
                   options.inJustDecodeBounds = false;
                   options.inDither = false;
                   options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                   openInputStream =  context.getContentResolver().openInputStream(fileUri);
                   try {
                       bitmap = BitmapFactory.decodeStream(openInputStream,null,options);
                   }catch (Throwable e)
                   {
                       bitmap =null;

                   }

               }
               else
               {
                   openInputStream =  context.getContentResolver().openInputStream(fileUri);
                   bitmap = BitmapFactory.decodeStream(openInputStream);
               }

               if (openInputStream != null) {
                   try {
                       openInputStream.close();
                       return bitmap;
                   } catch (Throwable e) {
                       e.printStackTrace();
                       return bitmap;
                   }
               }
               return bitmap;
           }

           // When maxSize is 0 or less, one full-resolution decode runs, and finally closes the
           // stream.
           try {
               bitmap =  BitmapFactory.decodeStream(openInputStream);
           } finally {
               if (openInputStream != null) {
                   try {
                       openInputStream.close();
                   } catch (Throwable e) {
                       e.printStackTrace();
                   }
               }
           }
           return bitmap;
       } catch (Throwable e) {
           e.printStackTrace();
       }

        return null;
    }

    /**
     * Trims the border made of zero-valued pixels. Pixels are stored row by row, so (x, y) sits at
     * width*y + x. Take a 10x10 bitmap whose only non-zero pixels are (2,3) and (6,7): left=2,
     * top=3, width=6 and height=7, so a 4x4 region from (2,3) is returned. With no non-zero pixel,
     * every bound keeps its start value and the whole bitmap is returned.
     */
    public static Bitmap CreateBitmapInBitmap(Bitmap mbitmap) {

        // Start with the full size; right and bottom are narrowed when content is found
        int width = mbitmap.getWidth();
        int height = mbitmap.getHeight();

        // This gets an array of pixels.
        int[] bitmapArray = new int[mbitmap.getHeight() * mbitmap.getWidth()];
        mbitmap.getPixels(bitmapArray, 0, mbitmap.getWidth(), 0, 0, mbitmap.getWidth(), mbitmap.getHeight());

        // Find left side of image by loop through the pixels
        int left = 0;
        finding_leftSide:
        for (int x = 0; x < mbitmap.getWidth(); x++) {
            for (int y = 0; y < mbitmap.getHeight(); y++) {
                if (bitmapArray[mbitmap.getWidth() * y + x] != 0) {
                    left = x;
                    break finding_leftSide;
                }
            }
        }

        // Find top side of image by loop through the pixels
        int top = 0;
        finding_TopSide:
        for (int y = 0; y < mbitmap.getHeight(); y++) {
            // Starts at left because the columns before it are already known to be empty.
            for (int x = left; x < mbitmap.getWidth(); x++) {
                if (bitmapArray[mbitmap.getWidth() * y + x] != 0) {
                    top = y;
                    break finding_TopSide;
                }
            }
        }


        // Find right side of image by loop through the pixels
        finding_rightSide:
        for (int x = mbitmap.getWidth() - 1; x >= left; x--) {
            // Stops at top because the rows above it are already known to be empty.
            for (int y = mbitmap.getHeight() - 1; y >= top; y--) {
                if (bitmapArray[mbitmap.getWidth() * y + x] != 0) {
                    width = x;
                    break finding_rightSide;
                }
            }
        }

        // Find bottom side of image by loop through the pixels
        finding_bottomSide:
        for (int y = mbitmap.getHeight() - 1; y >= top; y--) {
            for (int x = mbitmap.getWidth() - 1; x >= left; x--) {
                if (bitmapArray[mbitmap.getWidth() * y + x] != 0) {
                    height = y;
                    break finding_bottomSide;
                }
            }
        }

        // Create new bitmap with calculated values

        return Bitmap.createBitmap(mbitmap, left, top, width - left, height - top);
    }


}
