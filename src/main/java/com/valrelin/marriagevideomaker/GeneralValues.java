/*
 * Static helpers shared across the app: they find or create output folders under the public Movies
 * and Pictures directories and in app storage, decode and shrink bitmaps from file paths, show and
 * dismiss one loading dialog kept in a static field, and load an adaptive banner ad sized to its
 * container. Each folder getter joins a public root and a folder name through buildPath, then
 * creates the folder if it is missing. DismissDialog acts on whatever dialog the last ShowDialog
 * call stored. loadBanner relies on getAdSize to turn the container width into density-independent
 * units.
 */
package com.valrelin.marriagevideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;

public class GeneralValues {

    /**
     * Returns the status folder under the public Movies directory and creates it with its parents
     * when absent; the result of mkdirs is ignored, so the File is returned whether or not the
     * folder could be created.
     */
    public static File GetStatus() {
        StringBuilder paramPath = new StringBuilder();
        paramPath.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        File file = new File(buildPath(paramPath, File.separator, "Marriage Status Maker"));
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    
    public static String GetFileDirPath(Context context) {
        File cache_dir = context.getFilesDir();
        if (!cache_dir.exists()) {
            cache_dir.mkdirs();
        }
        return cache_dir.getAbsolutePath();
    }
    
    /**
     * The folder sits beside the cache directory, inside its parent, so a dir_name of "temp" gives
     * <parent>/temp; the path is returned in every case because the result of mkdirs is not
     * checked.
     */
    public static String GetCacheDirPath(Context context, String dir_name) {
        if (fileExists(context.getCacheDir().getParent() + '/' + dir_name)) {
            return context.getCacheDir().getParent() + '/' + dir_name;
        }
        File dirFile = new File(context.getCacheDir().getParent() + '/' + dir_name);
        dirFile.mkdirs();
        return context.getCacheDir().getParent() + '/' + dir_name;
    }
    
    /**
     * Converts dp to pixels using the system display density and truncates the result: 16 at
     * density 2.75 gives 44, and 15 at 1.5 gives 22 rather than 22.5.
     */
    public static int dpToPx(int input) {
        return (int) (input * Resources.getSystem().getDisplayMetrics().density);
    }
    
    public static File GetPhoto() {
        StringBuilder paramPath = new StringBuilder();
        paramPath.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        File file = new File(buildPath(paramPath, File.separator, "Marriage Photo Frame"));
        try {
            if (!file.exists()) {
                file.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    
    public static File GetSlideshow() {
        StringBuilder paramPath = new StringBuilder();
        paramPath.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        File file = new File(buildPath(paramPath, File.separator, "Marriage Slideshow Maker"));
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    
    /**
     * Appends to the caller's builder, so the builder itself ends up holding separator plus name
     * after the root it already contained.
     */
    public static String buildPath(StringBuilder stringBuilder, String separator, String name) {
        stringBuilder.append(separator);
        stringBuilder.append(name);
        return stringBuilder.toString();
    }
    
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }


    
    public static String share_string = "Hey!Check Out Marriage Video Maker With Photo Frame app is Professional Editing tool for your daily needs with most useful and handy Features to edit your video within minutes...!!!";

    public static String package_name = "https://play.google.com/store/apps/details?id=com.valrelin.marriagevideomaker";
    public static String anniversary_package_name = "https://play.google.com/store/apps/details?id=com.valrelin.anniversaryvideomaker";

    public static int imagepostion;

    public static Dialog mDialog;

    /**
     * These names match the folder names written directly into GetSlideshow, GetStatus and
     * GetPhoto.
     */
    public static final String Slideshow_Folder = "Marriage Slideshow Maker";

    public static final String Status_Folder = "Marriage Status Maker";

    public static final String Photo_Frame = "Marriage Photo Frame";

    public static Typeface txtface;

    public static String FontStyle = "montserrat.otf";

    public static String video_file_path;

    // Decodes the file; with a positive width, scales it so the shorter side is at most width
    public static Bitmap CreateFilePathBitmap(String filePath, int width) {
        // A null or empty path returns null without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            Bitmap resultBitmap;
			
			 if (width > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions and allocates no pixels; it consumes
                // the stream, which is why a new stream is opened for the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();

                // The sample factor comes from the shorter side: a 4000x3000 image with width 720
                // gives 3000/720 = 4. A factor below 2 would not shrink the image, so in that case
                // the full image is decoded.
                int scale = Math.min(options.outWidth, options.outHeight) / width;
                if (scale >= 2) {
                    // The decoder may round this down to a power of two, so the decoded bitmap can
                    // still be larger than width; the step below trims it.
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    fis = new FileInputStream(file);

					resultBitmap = BitmapFactory.decodeStream(fis, null, options);
                } else {
                    fis = new FileInputStream(file);
                    try {
                        resultBitmap = BitmapFactory.decodeStream(fis);
                    } finally {
                        try {
                            fis.close();
                        } catch (
                                Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
                if (resultBitmap != null) {
					try {

						int bitmapWidth = resultBitmap.getWidth();
						int height = resultBitmap.getHeight();
						int minVal = Math.min(bitmapWidth, height);

						// Scales the shorter side to exactly width: the 1000x750 bitmap from 4x
						// sampling gives a ratio of 720/750 = 0.96 and becomes 960x720. A bitmap
						// already at or below width is kept as it is.
						if (minVal > width) {
							float ratio = 1.0f * width / minVal;
							Matrix m = new Matrix();
							m.postScale(ratio, ratio);
							resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, bitmapWidth, height, m, true);
						}
					} catch (Throwable throwable) {
						throwable.printStackTrace();
                    }
				}
				try {
					fis.close();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
				return resultBitmap;
            }
			
			// Without a positive width the image is decoded at full size.
			try {
				resultBitmap = BitmapFactory.decodeStream(fis);

			} finally {
				try {
					fis.close();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
			return resultBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales uniformly so the bitmap fits within maxWidth by maxHeight, and the tighter axis
     * decides: 1000x500 into 300x300 gives min(0.3, 0.6) = 0.3 and a 300x150 result. A smaller
     * source is enlarged. The source bitmap is left as it is.
     */
    public static Bitmap scaleBitmapToFit(Bitmap srcBmp, float maxWidth, float maxHeight) {
        if (srcBmp == null) return null;
        float srcWidth = srcBmp.getWidth();
        float srcHeight = srcBmp.getHeight();
        float scale = Math.min(maxWidth / srcWidth, maxHeight / srcHeight);
        int dstWidth = Math.round(srcWidth * scale);
        int dstHeight = Math.round(srcHeight * scale);

        Bitmap dstBmp = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dstBmp);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        canvas.drawBitmap(srcBmp, matrix, paint);
        return dstBmp;
    }
	
	   /**
	    * Performs the same fit computation as scaleBitmapToFit and draws onto a new filtered
	    * ARGB_8888 bitmap.
	    */
	   public static Bitmap ResizeBitmap(Bitmap srcBmp, float maxWidth, float maxHeight) {
        if (srcBmp == null) return null;
        float width = srcBmp.getWidth();
        float height = srcBmp.getHeight();
        float scale = Math.min(maxWidth / width, maxHeight / height);
        int toWidth = Math.round(width * scale);
        int toHeight = Math.round(height * scale);

        Bitmap dstBmp = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(srcBmp, matrix, paint);
        return dstBmp;
    }


    /**
     * The reference is cleared only when the dialog is showing; a dialog that was closed by other
     * means stays referenced.
     */
    public static void DismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public static void ShowDialog(Context context) {
        // The context is cast to Activity, so any other kind of Context throws ClassCastException;
        // a finishing activity gets no dialog, because showing a window on it can fail.
        if (context != null && !((Activity) context).isFinishing()) {
            // Replaces any earlier reference, so DismissDialog can reach only the most recent
            // dialog.
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_loading);
            mDialog.setCancelable(true);
            if (mDialog.getWindow() != null) {
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mDialog.show();
        }
    }

    /**
     * The unit id is read from the remote config value keyed BannerAd; old views are removed so
     * the container holds only this banner.
     */
    public static void loadBanner(Activity mActivity, FrameLayout adLayout) {
        AdView adView = new AdView(mActivity);
        adView.setAdUnitId(MyApplication.firebaseRemoteConfig.getString("BannerAd"));
        adLayout.removeAllViews();
        adLayout.addView(adView);

        AdSize adSize = getAdSize(mActivity, adLayout);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static AdSize getAdSize(Activity mActivity, FrameLayout adLayout) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adLayout.getWidth();
        // Before layout the container reports a width of 0, so the screen width is used instead:
        // 1080 px at density 2.75 gives 392 dp for the adaptive size.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }
}
