/*
 * Decodes images from app resources, assets and file paths into ARGB_8888 bitmaps, optionally
 * downsampled and EXIF-corrected. Static helpers rotate, mirror, resize, mask and background-fill
 * bitmaps, and can center-crop one onto a 640 by 640 canvas. Every instance method shares one
 * BitmapFactory.Options object: size probes switch inJustDecodeBounds on and off, and sized
 * decodes set inSampleSize and then reset it to 1, so calls on one instance should not run at the
 * same time. The path pipeline goes through getBitmapFromPath, getCenterCroppedBitmap, a scale to
 * the requested square and an optional background fill. Each step recycles the previous bitmap
 * only when it returned a new instance, while static helpers leave their inputs to the caller.
 */
package com.valrelin.marriagevideomaker.slideshow;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapOperation {
	private Context context;
	/**
	 * Reused by every decode and size probe of this instance, so any field a method changes
	 * temporarily must be restored before it returns.
	 */
	private BitmapFactory.Options bitmapFactOptions;

	public BitmapOperation(Context context) 
	{
		Log.d("Enter..Touch","Enter..BitmapOperation...0..");
		this.context = context;
		bitmapFactOptions = new BitmapFactory.Options();
		bitmapFactOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Turning off density scaling makes decodeResource return the resource's pixel size, so
		// the sample-size arithmetic works on true dimensions.
		bitmapFactOptions.inScaled = false;
		bitmapFactOptions.inSampleSize = 1;
		bitmapFactOptions.inJustDecodeBounds = false;
		bitmapFactOptions.inDither = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			bitmapFactOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
		}
	}
	public Bitmap getBitmapFromResource(int resId) {
		Log.d("Enter..Touch","Enter..BitmapOperation...1..");
		return getBitmapFromResource(resId, -1, -1);
	}
	
	public Bitmap getBitmapFromResource(int resId, int reqWidth, int reqHeight) {
		Log.d("Enter..Touch","Enter..BitmapOperation...2..");
		if (reqWidth > 0 && reqHeight > 0) {
			// The resource id is boxed here so getImageSize takes its resource branch because the
			// path is null.
			bitmapFactOptions.inSampleSize = getInSampleSize(null, resId, reqWidth, reqHeight);
		}
		
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, bitmapFactOptions);
		// Reset so that later decodes that pass no size, including asset decodes, are not
		// downsampled by a leftover factor.
		bitmapFactOptions.inSampleSize = 1;
		return bitmap;
	}
	
	public Bitmap getBitmapFromAsset(String strName) {

		Log.d("Enter..Touch","Enter..BitmapOperation...3..");
		// Returns null both when the asset cannot be opened and when decoding throws anything,
		// including OutOfMemoryError, which the outer Throwable catch absorbs.
		Bitmap bitmap = null;
		
		 try { 
			
			 AssetManager assetManager = context.getAssets();
			 InputStream ims = null;
	    	try {
	    	    ims = assetManager.open(strName);
	    	    bitmap  = BitmapFactory.decodeStream(ims,null,bitmapFactOptions);
	    	} catch(IOException ex) {
	    	    return null;
	    	}
	    	finally 
            { 
                // The stream is closed on every path out of the inner try, even after an early
                // return of null.
                if (ims!=null) {
                    try {
                        ims.close(); 
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } 

		} catch(Throwable e)
		{ 
			 e.printStackTrace();
			bitmap = null;
		} 
		return bitmap;		 
		 
	} 
	
	public Bitmap getBitmapFromPath(String path) {
		Log.d("Enter..Touch","Enter..BitmapOperation...4..");
		return getBitmapFromPath(path, -1, -1);
	}
	
	public Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight) {
		Log.d("Enter..Touch","Enter..BitmapOperation...5..");
		return getBitmapFromPath(path, reqWidth, reqHeight, true);
	}
	
	/**
	 * A size of -1 or 0 in either dimension skips sampling and decodes at full resolution.
	 */
	public Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight, boolean fixExifOrientation) {
		Log.d("Enter..Touch","Enter..BitmapOperation...6..");
		if (reqWidth > 0 && reqHeight > 0) {
			bitmapFactOptions.inSampleSize = getInSampleSize(path, null, reqWidth, reqHeight);
		}
		
		Bitmap decoded = BitmapFactory.decodeFile(path, bitmapFactOptions);
		bitmapFactOptions.inSampleSize = 1;
		
		if (!fixExifOrientation) {
			return decoded;
		}
		
		// The helper hands back its input when no transform is needed or the transform fails, so
		// the decoded bitmap is recycled only when a separate rotated copy exists.
		Bitmap oriented = getBitmapFixingExifOrientation(path, decoded);
		if (decoded != oriented) {
			decoded.recycle();
		}
		
		return oriented;
	}
	
	public Bitmap getCenterCroppedBitmapFromPath(String path, int cropBounds) {
		Log.d("Enter..Touch","Enter..BitmapOperation...7..");
		Log.d("Enter..Touch","Enter..BitmapOperation...CroppedBitmap...3.."+path);
		// Sampling against cropBounds keeps each dimension at least cropBounds wide where
		// possible, which limits memory before the 640 square crop.
		Bitmap bitmap = getBitmapFromPath(path, cropBounds, cropBounds);
		if (bitmap == null)
			return null;
		Log.d("Enter..Touch","Enter..BitmapOperation...CroppedBitmap...1-2.Width..." + bitmap.getWidth() + "....Height.."+bitmap.getHeight());
		Bitmap cropped = getCenterCroppedBitmap(bitmap);
		if (bitmap != cropped) {
			bitmap.recycle();
		}
		// Example: cropBounds 320 scales the 640 by 640 crop down to 320 by 320, while cropBounds
		// 1080 scales it up.
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, cropBounds, cropBounds, true);
		if (cropped != scaled) {
			cropped.recycle();
		}
		return scaled;
	}
	
	public Bitmap getCenterCroppedBitmapFromPathWithBackgroundColor(String path, int cropBounds, int backgroundColor) {
		Log.d("Enter..Touch","Enter..BitmapOperation...8..");
		// The transparent background returns the same instance, and the identity check below stops
		// the result from being recycled.
		Bitmap centeredBitmapFromPath = getCenterCroppedBitmapFromPath(path, cropBounds);
		if (centeredBitmapFromPath == null)
			return null;
		Bitmap backgroundBitmap = getBitmapWithBackgroundColor(centeredBitmapFromPath, backgroundColor);
		if (centeredBitmapFromPath != backgroundBitmap) {
			centeredBitmapFromPath.recycle();
		}
		
		return backgroundBitmap;
	}
	
	public int getInSampleSize(String path, Integer resourceId, int reqWidth, int reqHeight) {
		Log.d("Enter..Touch","Enter..BitmapOperation...9..");
		Size imageSize = getImageSize(path, resourceId);
		return getInSampleSize(imageSize.getWidth(), imageSize.getHeight(), reqWidth, reqHeight);
	}
	
	public Size getImageSize(String path) {
		Log.d("Enter..Touch","Enter..BitmapOperation...10..");
		return getImageSize(path, null);
	}
	
	/**
	 * A non-null path takes precedence, and when path is null resourceId must be non-null because
	 * it is unboxed for decodeResource.
	 */
	public Size getImageSize(String path, Integer resourceId) {
		Log.d("Enter..Touch","Enter..BitmapOperation...11..");
		// With bounds-only decoding the call allocates no pixels and only fills outWidth and
		// outHeight, which are read after the flag is cleared.
		bitmapFactOptions.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, bitmapFactOptions);
		} else {
			BitmapFactory.decodeResource(context.getResources(), resourceId, bitmapFactOptions);
		}
		bitmapFactOptions.inJustDecodeBounds = false;
		return new Size(bitmapFactOptions.outWidth, bitmapFactOptions.outHeight);
	}
	
	/**
	 * Example: 4000 by 3000 with a 640 by 640 request has halves 2000 and 1500, giving 1 to 2
	 * (1000, 750), then 2 to 4 (500, 375 is below 640), so it returns 4 and the decode yields 1000
	 * by 750.
	 */
	private int getInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		Log.d("Enter..Touch","Enter..BitmapOperation...12..");
		int inSampleSize = 1;

		// Images already within the request in both dimensions keep a factor of 1, so they are
		// never upscaled or subsampled.
		if (height > reqHeight || width > reqWidth) {

		    final int halfHeight = height / 2;
		    final int halfWidth = width / 2;

		    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		    // height and width larger than the requested height and width.
		    while ((halfHeight / inSampleSize) >= reqHeight
		            && (halfWidth / inSampleSize) >= reqWidth) {
		        inSampleSize *= 2;
		    }
		}

		return inSampleSize;
	}
	
	// Rotates/flips the bitmap according to the EXIF orientation of the file at path...
	public static Bitmap getBitmapFixingExifOrientation(String path, Bitmap inBitmap) {
		Log.d("Enter..Touch","Enter..BitmapOperation...13..");
		Bitmap outBitmap = inBitmap;  // If somehow there exception occurs then it returns the default inBitmap..
		try {
			int orientation = getExifOrientation(path);
			// A value of 0 means the file was unreadable or carried an undefined tag, and both
			// that and NORMAL leave the bitmap untouched.
			if (orientation != 0 && orientation != ExifInterface.ORIENTATION_NORMAL) {
				try {
					Matrix matrix = getMatrixForExifOrientation(orientation);
					// The filter flag smooths the resampling, and createBitmap places the rotated
					// result at the origin of its new bounds.
					outBitmap = Bitmap.createBitmap(inBitmap, 0, 0, inBitmap.getWidth(), inBitmap.getHeight(), matrix, true);
				} catch (OutOfMemoryError e) {
					// When memory runs out the unrotated input is returned, so the caller must not
					// assume a new bitmap was made.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return outBitmap;
	}
	
	// Returns the Matrix object which provides info as to how the image should be
	// fixed according to its Exif orientation...
	public static Matrix getMatrixForExifOrientation(int orientation) {
		Log.d("Enter..Touch","Enter..BitmapOperation...14..");
	    Matrix matrix = new Matrix();
	    switch (orientation) {
	        case ExifInterface.ORIENTATION_NORMAL:
	            break;
	        case ExifInterface.ORIENTATION_UNDEFINED:
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            matrix.setRotate(90);
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            matrix.setRotate(180);
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            // Rotating by -90 gives the same result as 270.
	            matrix.setRotate(-90);
	            break;
	        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
	            matrix.setScale(-1,1);
	            break;
	        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
	            matrix.setScale(1,-1);
	            break;
	        // TRANSPOSE and TRANSVERSE are a quarter rotation followed by a left-right mirror, and
	        // any value not listed returns the identity matrix.
	        case ExifInterface.ORIENTATION_TRANSPOSE:
	            matrix.setRotate(90);
	            matrix.postScale(-1,1);
	            break;
	        case ExifInterface.ORIENTATION_TRANSVERSE:
	            matrix.setRotate(-90);
	            matrix.postScale(-1,1);
	            break;
	    }
	    return matrix;
	}
	
	// Returns the Exif orientation attribute of the image with a file located by the path passed..
	// ORIENTATION_NORMAL if the attribute is missing, 0 if the file can't be read.
	public static int getExifOrientation(String path) {
		Log.d("Enter..Touch","Enter..BitmapOperation...15..");
		try {
			// A missing tag falls back to ORIENTATION_NORMAL, so only a failed read produces 0.
			return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			return 0;
		}
	}

	// Returns resized bitmap with width and height limited to maxDimension param...
	public static Bitmap createResizedBitmap(Bitmap bitmap, int maxDimension) {
		Log.d("Enter..Touch","Enter..BitmapOperation...16..");
		int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The longer side becomes maxDimension and the other keeps the aspect ratio. Example: 1200
        // by 800 with 600 gives 600 by round(600 times 0.667) = 400, and smaller inputs are scaled
        // up.
        if (width == height) {
        	width = maxDimension;
        	height = width;
        }
        else if (bitmap.getHeight() > bitmap.getWidth()) {
            width = Math.round((float)maxDimension * ((float)bitmap.getWidth() / (float)bitmap.getHeight()));
            height = maxDimension;
        } else {
            height = Math.round((float)maxDimension * ((float)bitmap.getHeight() / (float)bitmap.getWidth()));
            width = maxDimension;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	// Returns a 640*640 center-cropped copy of the bitmap...
	public static Bitmap getCenterCroppedBitmap(Bitmap bitmap) {
		Log.d("Enter..Touch","Enter..BitmapOperation...17..");
		Log.d("Enter..Touch","Enter..BitmapOperation...CroppedBitmap...1.");
		return getCenterCroppedBitmap(bitmap, -1);
	}
	
	/**
     * Scales the bitmap so that it covers a 640*640 square and crops it
     * symmetrically around the center. The cropSize parameter is not used.
     *
     * @param bitmap
     *            the bitmap to crop
     * @param cropSize
     *            unused
     *
     * @return the cropped bitmap.
     */
	public static Bitmap getCenterCroppedBitmap(Bitmap bitmap, int cropSize) {
		Log.d("Enter..Touch","Enter..BitmapOperation...18..");
		int desiredWidth = 640;
		int desiredHeight = 640;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap retBitmap = null;
		Paint paint = null;
		float scaledWidth,scaledHeight;

		Log.d("Enter..Touch","Enter..BitmapOperation...width.."+bitmap.getWidth());
		Log.d("Enter..Touch","Enter..BitmapOperation...height.."+bitmap.getHeight());
		
		if(width != desiredWidth || height != desiredHeight) {
			// The larger factor makes the scaled image cover the whole square. Example: 1000 by
			// 750 gives max(0.64, 0.853) = 0.853, a 853.3 by 640 image and left = -106.7, so about
			// 107 pixels are cut from each side.
			float factor = Math.max((float)desiredWidth / width, (float)desiredHeight / height);
			scaledWidth  = width * factor;
			scaledHeight = height * factor;
			float left = (desiredWidth - scaledWidth) / 2;
			float top = (desiredHeight - scaledHeight) / 2;

			RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
			Bitmap dest = Bitmap.createBitmap(desiredWidth, desiredHeight, bitmap.getConfig());
			Canvas canvas = new Canvas(dest);
			// A null source rectangle draws the whole bitmap stretched into targetRect, and the
			// parts outside the 640 square fall off the canvas.
			canvas.drawBitmap(bitmap, null, targetRect, null);
			retBitmap = dest;
		}
		else
			retBitmap = bitmap;

		try
		{
			// Always copied, even for an input that is already 640 by 640, so the returned bitmap
			// is mutable and never the caller's instance.
			retBitmap = retBitmap.copy(retBitmap.getConfig(), true);
		}
		catch(Exception e)
		{
			System.out.println("exception");
			// The fallback copy uses the 16-bit format, which needs half the memory of ARGB_8888.
			retBitmap = retBitmap.copy(Bitmap.Config.RGB_565, true);
			e.printStackTrace();
		}
		// Blur the copy, then draw the scaled original over the blurred bitmap
		Canvas c=null;
		try {
			c = new Canvas(ImageBlur.blur(retBitmap, 25, true));
		}catch (OutOfMemoryError exception)
		{
			exception.printStackTrace();
		}catch (Exception exception)
		{
			exception.printStackTrace();
		}
		paint = new Paint();
        Rect rect  = new Rect(0, 0, desiredWidth, desiredHeight);
		// If the blur step threw, the canvas stays null and the method returns the scaled copy
		// without the overlay.
		if(c!=null)
		{
			try {
				c.drawBitmap(ImageUtils.scaleBitmapToCanvas(bitmap, 640, 640, 1f, 0), 0, 0, paint);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return retBitmap;

	}
	
	/**
	 * The 180 rotation followed by a mirror gives "x" a net left-right flip and "y" a net
	 * top-bottom flip, and any other string leaves a plain 180 rotation. rotateBy must be
	 * non-null.
	 */
	public static Bitmap getFlippedBitmap(Bitmap bitmap, String rotateBy) {
		Log.d("Enter..Touch","Enter..BitmapOperation...19..");
        Matrix matrix = new Matrix();
        matrix.postRotate(180F);
        if(rotateBy.equals("x")) {
        	matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        } else if (rotateBy.equals("y")) {
        	matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        // createBitmap shifts the transformed bounds back to the origin, so the pivot in postScale
        // does not move the output.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
	
	public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap maskBitmap) {
		Log.d("Enter..Touch","Enter..BitmapOperation...20..");
		return getMaskedBitmap(bitmap, maskBitmap, 0);
	}
	
	public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap maskBitmap, float rotateBy) {
		Log.d("Enter..Touch","Enter..BitmapOperation...21..");
		// The output always matches the source size in ARGB_8888, so masked-out areas can hold
		// transparency whatever the source format is.
		Bitmap workingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(workingBitmap);
		Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setDither(true);
	    canvas.drawBitmap(bitmap, 0, 0, paint);
	    canvas.save();
	    // The rotation is in degrees about the center and affects only the mask draw, because save
	    // and restore bracket it.
	    canvas.rotate(rotateBy, canvas.getWidth()/2f, canvas.getHeight()/2f);
	    // DST_IN keeps the photo's pixels and multiplies their alpha by the mask's alpha, so
	    // transparent mask areas become transparent in the result.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    Rect srcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
	    RectF dstRectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
	    // The mask is stretched to the full canvas, so a mask of any size lines up with the
	    // photo's edges.
	    canvas.drawBitmap(maskBitmap, srcRect, dstRectF, paint);
	    canvas.restore();
	    
	    return workingBitmap;
	}
	
	public static Bitmap getBitmapWithBackgroundColor(Bitmap bitmap, int backgroundColor) {
		Log.d("Enter..Touch","Enter..BitmapOperation...22..");
		// No need to add background color if it is selected as transparent...
		// As it already has transparent pixels...
		if (backgroundColor == Color.TRANSPARENT) {
			return bitmap;
		}
		
		Bitmap outzBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas outzC= new Canvas(outzBitmap);
        // The color is painted first and the bitmap drawn over it, so the color shows through only
        // where the bitmap is transparent or translucent.
        outzC.drawColor(backgroundColor);
        outzC.drawBitmap(bitmap, 0, 0, null);
        
        return outzBitmap;
	}
}
