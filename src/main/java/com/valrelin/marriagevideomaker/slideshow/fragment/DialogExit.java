/*
 * Builds a new dialog from the exit layout on each DialogShow call. Cancel only dismisses it;
 * confirm dismisses it and then calls the caller's OnClickDialog.
 */
package com.valrelin.marriagevideomaker.slideshow.fragment;

import android.app.Activity;
import android.app.Dialog;

import com.valrelin.marriagevideomaker.R;

// Asks before leaving the slideshow; confirming answers through the interface.
public class DialogExit {

    public interface DialogInterface {
        void OnClickDialog();
    }

    private final Activity activity;
    private final DialogInterface dialogInterface;

    public DialogExit(Activity activity, DialogInterface dialogInterface) {
        this.activity = activity;
        this.dialogInterface = dialogInterface;
    }

    public void DialogShow() {
        Dialog dialog = new Dialog(activity, R.style.DarkDialogTheme);
        dialog.setContentView(R.layout.dilaog_exit);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            // The dialog is already dismissed when the callback runs, so a callback that finishes
            // the activity leaves no dialog showing over it.
            dialogInterface.OnClickDialog();
        });
        dialog.show();
    }
}
