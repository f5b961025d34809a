/*
 * Lists the available themes in a horizontal row and applies the one the user taps. A tap applies
 * at once unless MyApplication.ThemeChange reports a change already running; then the tap is
 * remembered in position and themeChangePending, and the receiver applies it when
 * "action_change_theme" arrives. Applying resets the image folder and the video image list, stores
 * the theme in preferences, tells PreviewActivity, and starts ImageCreatorService with the stored
 * theme name.
 */
package com.valrelin.marriagevideomaker.slideshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.ImageCreatorService;
import com.valrelin.marriagevideomaker.slideshow.THEMES;
import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;
import com.valrelin.marriagevideomaker.slideshow.adapter.ThemeAdapter;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.PrefUtils;

import java.util.ArrayList;

public class ThemeFragment extends Fragment implements ThemeAdapter.ThemeInterface {

    public PreviewActivity activity;
    private MyApplication myApp;
    private ArrayList<THEMES> theme_list = new ArrayList<>();

    /**
     * Set by OnThemeClick while a change is running; since each tap overwrites position, only the
     * last position tapped before the broadcast is applied.
     */
    public boolean themeChangePending = false;
    public int position = 0;

    public ThemeFragment() {
        super();
    }

    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Skips work once the fragment is detached, where requireContext in ApplyTheme
                // would throw.
                if (isAdded()) {
                    if (intent.getAction().equals("action_change_theme")) {
                        if (themeChangePending) {
                            themeChangePending = false;
                            // Only this deferred route updates the activity's theme_position
                            // before applying.
                            activity.theme_position = position;
                            ApplyTheme(position);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PreviewActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slideshow_fragment_theme, container, false);
        myApp = MyApplication.MyApp();

        ThemeAdapter mAdapter = new ThemeAdapter(activity, this);
        RecyclerView rvtheme = v.findViewById(R.id.rv_themes);
        rvtheme.setLayoutManager(new GridLayoutManager(requireContext(), 1, RecyclerView.HORIZONTAL, false));
        rvtheme.setItemAnimator(new DefaultItemAnimator());
        rvtheme.setAdapter(mAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered when the view is created and released in onDestroy, so the receiver stays
            // active for as long as the fragment exists.
            requireContext().registerReceiver(MyReceiver, new IntentFilter("action_change_theme"), Context.RECEIVER_EXPORTED);
        } else {
            requireContext().registerReceiver(MyReceiver, new IntentFilter("action_change_theme"));
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Guarded because unregistering a receiver that is not registered throws.
        try {
            requireContext().unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void OnThemeClick(PreviewActivity context, int position, ArrayList theminame) {
        theme_list = theminame;
        this.position = position;
        if (MyApplication.ThemeChange) {
            // apply once the running theme change broadcasts its end
            themeChangePending = true;
        } else {
            themeChangePending = false;
            // Reference comparison against the current theme, so tapping the theme already in use
            // starts no new work.
            if (theminame.get(position) != myApp.selected_theme) {
                ApplyTheme(position);
            }
        }
    }

    public void ApplyTheme(int p) {
        AppUtils.prepareImageFolder(requireContext());
        myApp.videoImages.clear();
        // theme_list is filled only by OnThemeClick, and both routes here (direct and deferred)
        // begin with a click, so index p refers to the list that was tapped.
        myApp.selected_theme = theme_list.get(p);

        PrefUtils.saveSelectedTheme(requireContext(), myApp.selected_theme.toString());

        activity.SelectedTheme();


        Intent img_service = new Intent(requireContext(), ImageCreatorService.class);

        // The service gets the theme name read back from preferences, which is the toString value
        // saved just above.
        img_service.putExtra("selected_theme", PrefUtils.getSelectedTheme(requireContext()));

        requireContext().startService(img_service);

    }

    public interface ThemeCallback {
        void onThemeCallback();
    }
}
