/*
 * Reads the current per-picture time from the host's application object and shows it on a bar and
 * a label. The label follows the drag; only when the finger lifts is the value written to the
 * host's video_time and SelectedTime called. The host must be a PreviewActivity, or onAttach
 * throws ClassCastException.
 */
package com.valrelin.marriagevideomaker.slideshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;

import java.util.Locale;

// The preview's tab for the seconds each picture shows, from 1 to 10.
public class TimeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private PreviewActivity activity;
    private TextView tv_seconds;

    public TimeFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PreviewActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slideshow_fragment_time, container, false);
        tv_seconds = v.findViewById(R.id.tv_seconds);
        SeekBar sb_seconds = v.findViewById(R.id.sb_seconds);
        // Progress 0..9 stands for 1..10 seconds, hence the minus one here and the plus one in the
        // handlers. E.g. a stored 3.0 s sets progress 2; a stored time outside 1..10 is clamped on
        // the bar but shown unclamped in the label.
        sb_seconds.setMax(9);
        sb_seconds.setProgress(Math.round(activity.myapp.GetVideoTime()) - 1);
        showSeconds(activity.myapp.GetVideoTime());
        // Attached after setProgress, so the start position fires no change.
        sb_seconds.setOnSeekBarChangeListener(this);
        return v;
    }

    private void showSeconds(float seconds) {
        // Rounds to whole seconds, so 2.6 shows as "3 s"; Locale.US keeps the digit format the
        // same on every device.
        tv_seconds.setText(String.format(Locale.US, "%.0f s", seconds));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showSeconds(progress + 1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Committing only on release keeps SelectedTime from running for every step of a drag.
        activity.video_time = seekBar.getProgress() + 1;
        activity.SelectedTime();
    }
}
