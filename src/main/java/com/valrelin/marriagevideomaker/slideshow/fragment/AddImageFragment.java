/*
 * Shows a panel with two buttons, one for editing the images and one for picking music, and
 * forwards each tap to the hosting PreviewActivity's EditImage or SelectMusic.
 */
package com.valrelin.marriagevideomaker.slideshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;

public class AddImageFragment extends Fragment implements View.OnClickListener {
    private PreviewActivity activity;

    public AddImageFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PreviewActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (PreviewActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slideshow_fragment_add_image_music, container, false);
        v.findViewById(R.id.iv_edit_image).setOnClickListener(this);
        v.findViewById(R.id.iv_edit_music).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; taps from views other than the two registered ones fall
        // through with no action.
        switch (v.getId()) {
            case R.id.iv_edit_image:
                activity.EditImage();
                break;
            case R.id.iv_edit_music:
                activity.SelectMusic();
                break;
        }
    }
}
