/*
 * Turns the selected pictures into numbered JPEG frames for a slideshow video, with one folder per
 * transition between neighbouring pictures, and appends each frame's path to the application's
 * videoImages list. onHandleIntent runs on the IntentService worker thread. It reads the theme
 * from the intent, makes a folder named by the current Unix seconds and records it in preferences.
 * It then runs createImages, or broadcasts a failure when fewer than three pictures are selected.
 * Between steps, createImages compares the theme against preferences and reads
 * MyApplication.isBreak, so a changed theme or a break request ends the run early. It reports
 * progress to the main thread after each added path.
 */
package com.valrelin.marriagevideomaker.slideshow;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;
import com.valrelin.marriagevideomaker.slideshow.utils.BitmapUtil;
import com.valrelin.marriagevideomaker.slideshow.utils.FileUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.PrefUtils;
import com.xjnibitmap.JniBitmapHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCreatorService extends IntentService {

	private static final String chanel_id_create_image = "chanel_id_create_image";
	private static final CharSequence create_image = "create_image";
	private static final String description_create_image = "description_create_image";
	private NotificationCompat.Builder notification_compat = null;
	private NotificationManager notification_manager;
	private ArrayList<ImageData> list_selected_image;
	/**
	 * Static so other components can poll it; set false at the start of each run and true when the
	 * run ends, whether it completed, was cut short by a theme change or break request, or failed
	 * for too few pictures.
	 */
	public static boolean creationFinished = false;
	private MyApplication myApp;
	private boolean isCreating = false;
	private String CurrentTimeDirPath = null;
	/**
	 * Picture count for the current run, kept in a field because updateImageProgress reads it
	 * later from a runnable on the main thread.
	 */
	private int size_of_list_image;
	public static final String selected_theme = "selected_theme";
	/**
	 * Theme name from the intent that started the run; isSameTheme compares it with the theme
	 * currently stored in preferences.
	 */
	private String selectedTheme;

	public ImageCreatorService(String name) {
		super(name);
	}

	public ImageCreatorService() {
		this(ImageCreatorService.class.getName());
	}

	/**
	 * Works on pairs (index, index+1), so n pictures give n-1 transitions; jni_2 holds the
	 * outgoing picture and jni_1 the incoming one, and after each transition the incoming one
	 * becomes the next outgoing one, so in the normal case each picture is decoded once.
	 */
	private void createImages() {
		size_of_list_image = list_selected_image.size();
		JniBitmapHolder jni_2 = null;

		// the index moves on after each transition; one that fails (a picture that does not load, say) is
		// left out, and the next starts from the picture reached
		for (int index = 0; (index < list_selected_image.size() - 1) && isSameTheme(); ) {
			if (MyApplication.isBreak) {
				break;
			}
			try {
				File imgDir = FileUtils.MakImageDir(CurrentTimeDirPath, index);
				JniBitmapHolder jni_1;
				if (index == 0) {
					JniBitmapHolder firstHolder = BitmapUtil.loadBitmapHolder(getApplicationContext(),
							list_selected_image.get(index).imagePath,
							MyApplication.VIDEO_WIDTH,
							MyApplication.VIDEO_HEIGHT);

					// Xóa cache để tối ưu bộ nhớ
					System.gc();
					jni_1 = jni_2;
					jni_2 = firstHolder;
				} else {
					// jni_2 is normally carried over from the previous pair and is only loaded
					// here when an earlier failure left it null.
					if (jni_2 == null) {
						jni_2 = BitmapUtil.loadBitmapHolder(getApplicationContext(),
								list_selected_image.get(index).imagePath,
								MyApplication.VIDEO_WIDTH,
								MyApplication.VIDEO_HEIGHT);
					}
					// Setting jni_1 to the outgoing picture before the load means that if the load
					// below throws, the catch's jni_2 = jni_1 keeps the current outgoing picture
					// instead of a stale one.
					jni_1 = jni_2;
				}

				try {
					jni_1 = BitmapUtil.loadBitmapHolder(getApplicationContext(),
							list_selected_image.get(index + 1).imagePath,
							MyApplication.VIDEO_WIDTH,
							MyApplication.VIDEO_HEIGHT);

					// Xóa cache để tối ưu bộ nhớ
					System.gc();

					int width = MyApplication.VIDEO_WIDTH;
					int height = MyApplication.VIDEO_HEIGHT;
					FinalMaskBitmap.reintRect();

					// Effects are picked round-robin from the theme: with four effects, transition
					// 5 uses effect 5 % 4 = 1.
					FinalMaskBitmap.MaskEffect maskEffect = myApp.selected_theme.getTheme().get(index % myApp.selected_theme.getTheme().size());
					if (!maskEffect.isCustomTransition()) {
						for (int i = 0; i < FinalMaskBitmap.ANIMATED_FRAME; i++) {
							if (!isSameTheme()) {
								break;
							}
							if (MyApplication.isBreak) {
								break;
							}

							Bitmap waBitmap = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH,
									MyApplication.VIDEO_HEIGHT,
									Bitmap.Config.ARGB_8888);

							Paint waPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
							// DST_OUT erases the outgoing picture wherever the mask for frame i is
							// opaque, leaving holes in waBitmap.
							waPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


							Canvas waCanvas = new Canvas(waBitmap);
							waCanvas.drawBitmap(jni_2.getBitmap(), 0, 0, null);
							waCanvas.drawBitmap(maskEffect.createMask(width, height, i), 0, 0, waPaint);

							// Load final bitmap - mask +  bitmap
							Bitmap bitmap = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH,
									MyApplication.VIDEO_HEIGHT,
									Bitmap.Config.ARGB_8888);

							Canvas canvas = new Canvas(bitmap);
							// The incoming picture goes down first and the holed outgoing picture
							// on top, so the incoming one shows through the holes as the mask
							// changes from frame to frame.
							canvas.drawBitmap(jni_1.getBitmap(), 0, 0, null);
							canvas.drawBitmap(waBitmap, 0, 0, new Paint());

							if (!isSameTheme()) {
								break;
							}

							// Frame numbers are zero-padded to two digits, so frame 3 becomes
							// img03.jpg; an existing file with that name is deleted and rewritten.
							String fileName = String.format("img%02d.jpg", i);
							File imgFile = new File(imgDir, fileName);
							FileOutputStream out;
							try {
								if (imgFile.exists())
									imgFile.delete();

								out = new FileOutputStream(imgFile);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.close();

							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// A frame that cannot be written is skipped: its path is not added
								// and it gets no hold copies.
								continue;
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							}

							if (!isSameTheme()) {
								break;
							} else if (MyApplication.isBreak) {
								break;
							} else {
								myApp.videoImages.add(imgFile.getAbsolutePath());
							}

							updateImageProgress();

							if (((double) i) == 0.0d) {  // the first frame is held for 14 extra frames
								for (int j = 0; j < 14; j++) {
									if (!isSameTheme()) {
										break;
									}
									if (MyApplication.isBreak) {
										break;
									}

									myApp.videoImages.add(imgFile.getAbsolutePath());
									updateImageProgress();
								}
							}

							// The last frame is also held for 14 extra entries, so a full
							// transition adds ANIMATED_FRAME + 28 paths, and the held entries all
							// point to the same file.
							if (((double) i) == FinalMaskBitmap.ANIMATED_FRAME - 1.d) {
								for (int j = 0; j < 14; j++) {
									if (!isSameTheme()) {
										break;
									}
									if (MyApplication.isBreak) {
										break;
									}

									myApp.videoImages.add(imgFile.getAbsolutePath());
									updateImageProgress();
								}
							}
						}

						// The mask path finishes its own iteration here and skips the shared
						// hand-over at the bottom of the loop.
						jni_2 = jni_1;
						index++;
						continue;
					}

					Log.d("Enter...Teheme", "Enter...Teheme....1");

					// Custom effects receive both pictures once up front and then render each
					// whole frame through getMask, in place of the mask-and-composite steps above.
					maskEffect.initBitmaps(jni_2.getBitmap(), jni_1.getBitmap());
					for (int i = 0; i < FinalMaskBitmap.ANIMATED_FRAME; i++) {
						if (!isSameTheme()) {
							break;
						}
						if (MyApplication.isBreak) {
							break;
						}

						Bitmap bitmap = maskEffect.getMask(jni_2.getBitmap(), jni_1.getBitmap(), i);

						if (!isSameTheme()) {
							break;
						}

						String fileName = String.format("img%02d.jpg", i);
						File imgFile = new File(imgDir, fileName);
						FileOutputStream out;
						try {
							if (imgFile.exists())
								imgFile.delete();
							out = new FileOutputStream(imgFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							continue;
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						}


						// Checked after the write but before the path is added, so a stopped run
						// leaves the file on disk but not in videoImages.
						if (!isSameTheme() || MyApplication.isBreak) {
							Log.i("ImageCreatorService", this.selectedTheme + " :");
							break;
						}

						myApp.videoImages.add(imgFile.getAbsolutePath());
						updateImageProgress();

						if (((double) i) == 0.0d) {  // the first frame is held for 14 extra frames
							for (int j = 0; j < 14; j++) {
								if (!isSameTheme()) {
									break;
								}
								if (MyApplication.isBreak) {
									break;
								}

								myApp.videoImages.add(imgFile.getAbsolutePath());
								updateImageProgress();
							}
						}

						if (((double) i) == FinalMaskBitmap.ANIMATED_FRAME - 1.d) {
							for (int j = 0; j < 14; j++) {
								if (!isSameTheme()) {
									break;
								}
								if (MyApplication.isBreak) {
									break;
								}
								myApp.videoImages.add(imgFile.getAbsolutePath());
								updateImageProgress();
							}
						}
					}

				} catch (IllegalArgumentException e) {
					jni_2 = jni_1;
					e.printStackTrace();
					index++;
					continue;
				} catch (NullPointerException e) {
					jni_2 = jni_1;
					e.printStackTrace();
					index++;
					continue;
				} catch (OutOfMemoryError e) {
					jni_2 = jni_1;
					e.printStackTrace();
					index++;
					continue;
				} catch (RuntimeException e) {
					jni_2 = jni_1;
					e.printStackTrace();
					index++;
					continue;
				}

				jni_2 = jni_1;
				index++;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				index++;
			} catch (NullPointerException e) {
				e.printStackTrace();
				index++;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				index++;
			} catch (RuntimeException e) {
				e.printStackTrace();
				index++;
			}
		}

		// Glide's disk cache must be cleared off the main thread, and this code runs on the worker
		// thread of onHandleIntent.
		Glide.get(this).clearDiskCache();
		creationFinished = true;
		stopSelf();

		isSameTheme();
	}

	/**
	 * @return whether the theme is the same or not
	 */
	private boolean isSameTheme() {
		// Reads preferences on every call, so a theme chosen elsewhere during the run is seen at
		// the next check; the intent must carry the selected_theme extra, because a null
		// selectedTheme makes this call throw.
		return selectedTheme.equals(PrefUtils.getSelectedTheme(getApplicationContext()));
	}

	private void failAndStop() {
		isCreating = false;
		creationFinished = true;

		// The broadcast tells listeners that no frames will come, and creationFinished lets
		// anything polling it stop waiting.
		sendBroadcast(new Intent("fail_stop_service"));
		stopSelf();
	}

	/**
	 * Posts to the main looper so the receiver's OnCreateImage runs on the UI thread. The
	 * percentage assumes 50 paths per transition, so 5 pictures give 4 transitions and 200 paths
	 * read 100.0. The value is not clamped, and it uses videoImages.size() at the moment the post
	 * runs, not when it was queued.
	 */
	private void updateImageProgress() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (myApp.GetProgressReceiver() != null) {
					myApp.GetProgressReceiver().OnCreateImage(100.0f * ((float) (myApp.videoImages.size())) / (50.0f * (size_of_list_image-1)));
				}
			}
		});
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public void onCreate() {
		super.onCreate();
		// myApp is set here, before onHandleIntent, which depends on it.
		myApp = MyApplication.MyApp();
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	@Override public void onHandleIntent(Intent intent) {
		notification_manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// creates channel if needed

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (notification_manager != null)) {
			// Android O and later require a channel for notifications; it is created at low
			// importance with vibration off.
			NotificationChannel channel = new NotificationChannel(chanel_id_create_image, create_image, NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(description_create_image);
			channel.enableVibration(false);
			notification_manager.createNotificationChannel(channel);
		}

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (notification_manager != null)) {
			notification_compat = new NotificationCompat.Builder(ImageCreatorService.this, chanel_id_create_image);
		} else {
			// Before Android O, or without a NotificationManager, the builder is made without a
			// channel id.
			notification_compat = new NotificationCompat.Builder(ImageCreatorService.this);
		}

		notification_compat.setContentTitle(getString(R.string.creatting_video)).setContentText(getString(R.string.making_process)).setSmallIcon(R.mipmap.ic_launcher);
		notification_compat.build();

		selectedTheme = intent.getStringExtra(selected_theme);
		list_selected_image = myApp.GetSelectedImage();

		myApp.DefineArrayListOfSelectedImage();
		creationFinished = false;
		// The folder name is whole seconds since the epoch, so a clock reading of 12,345,678 ms
		// gives "12345".
		CurrentTimeDirPath = CurrentTimeDir(this, String.valueOf(System.currentTimeMillis() / 1000)).getAbsolutePath();


		// Storing the folder path in preferences lets later code find the frames of the most
		// recent render.
		PrefUtils.putString(getApplicationContext(), "key_save_last_render_folder", CurrentTimeDirPath);

		// With fewer than three pictures, the run stops before any frame is made.
		if (list_selected_image.size() < 3) {
			failAndStop();
		} else {
			createImages();
		}
	}

	/**
	 * Creates the folder and its parents if absent; the mkdirs result is not checked, so the
	 * returned File may not exist.
	 */
	public static File CurrentTimeDir(Context context, String current_unix_time) {
		File dir = new File(GeneralValues.GetFileDirPath(context), current_unix_time);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	@Deprecated @Override public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * The bar runs from 0 to 100 and shows 25% of image_number, so image 40 gives 10; the fixed id
	 * 1001 makes each call replace the previous notification.
	 */
	private void updateNotification(int image_number) {
		// sets progress
		notification_compat.setProgress(100, (int) (25.0f * image_number / 100.0f), false);

		notification_manager.notify(1001, notification_compat.build());
	}
}
