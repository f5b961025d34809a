/*
 * Static helpers that show alert dialogs and open this app's system settings page. Both alert
 * methods share the static dialog field: each returns at once while the dialog it last stored is
 * still showing, so these helpers never stack a second dialog over a visible one. A dismissed
 * dialog stays in the field but no longer blocks a new one. The constructor only keeps a Context,
 * which none of the static methods read.
 */
package com.valrelin.marriagevideomaker.slideshow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

@SuppressWarnings("deprecation")
public class Miscellaneous {
	Context context;
	public static AlertDialog dialog;


	public Miscellaneous(Context context) {
		this.context = context;
	}

	public interface AlertButtonClickListener {

		int POSITIVE_CLICK = 1;
		int NEGATIVE_CLICK = 0;

		void onClick(int button);
	}


	public static void showSingleButtonDefaultAlert(Context context, String title, String message, String buttonText) {

		// The test comes down to dialog != null && dialog.isShowing(); the inner null check can
		// never be true at that point.
		if (dialog != null && (dialog == null || dialog.isShowing())) {
			return;
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			// Not cancelable, so back press and outside taps do nothing and only the button closes
			// the dialog.
			alert.setCancelable(false);
			if (title != null && title.length() > 0) alert.setTitle(title);
			if (message != null) alert.setMessage(message);

			// The empty handler gives no callback; pressing the button just dismisses the dialog.
			alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = alert.create();
			dialog.show();
		}

	}

	/**
	 * Cancelable by default, so back or an outside tap closes it with no listener call. The
	 * listener gets POSITIVE_CLICK (1) or NEGATIVE_CLICK (0) and must be non-null, or a button
	 * press throws.
	 */
	public static void createDoubleButtonAlert(Context context, String title, String message, String positiveButtonText, String negativeButtonText, final AlertButtonClickListener alertButtonClickListener) {
		if (dialog != null && (dialog == null || dialog.isShowing())) {
			return;
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			if (title != null && title.length() > 0) alert.setTitle(title);
			if (message != null) alert.setMessage(message);
			alert.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Perform positive/done action
					alertButtonClickListener.onClick(AlertButtonClickListener.POSITIVE_CLICK);
				}
			});
			alert.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					alertButtonClickListener.onClick(AlertButtonClickListener.NEGATIVE_CLICK);
				}
			});
			dialog = alert.create();

			// getButton returns null until the dialog is shown, so the colours are set in the show
			// callback.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {

					// this code is to change the button color
					android.widget.Button btaccept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					btaccept.setTextColor(Color.parseColor("#E74C3C"));

					android.widget.Button btCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					btCancel.setTextColor(Color.parseColor("#009fff"));
				}
			});

			dialog.show();

		}
	}

	/**
	 * Opens the system details screen for this package. FLAG_ACTIVITY_NEW_TASK lets a non-activity
	 * context start it; NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen off the back stack
	 * and out of recents.
	 */
	public static void openAppSettings(Context context) {

		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

}
