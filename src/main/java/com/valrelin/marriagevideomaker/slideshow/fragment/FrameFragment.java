/*
 * Builds a horizontally scrolling list of frames for the preview screen, backed by a FrameAdapter
 * that receives the hosting PreviewActivity.
 */
package com.valrelin.marriagevideomaker.slideshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;
import com.valrelin.marriagevideomaker.slideshow.adapter.FrameAdapter;

public class FrameFragment extends Fragment {
    private PreviewActivity activity;

    public FrameFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so onCreateView can hand it to FrameAdapter; a host that is not a PreviewActivity
        // fails this cast with ClassCastException.
        activity = (PreviewActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slideshow_fragment_frame, container, false);
        RecyclerView rvFrame = v.findViewById(R.id.rvFrame);
        FrameAdapter frameAdapter = new FrameAdapter(activity);
        // A GridLayoutManager with span count 1 and horizontal orientation lays the items out in a
        // single scrolling row.
        rvFrame.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        rvFrame.setItemAnimator(new DefaultItemAnimator());
        rvFrame.setAdapter(frameAdapter);
        return v;
    }
}
