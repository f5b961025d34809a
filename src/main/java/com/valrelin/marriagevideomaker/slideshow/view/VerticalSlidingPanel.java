package com.valrelin.marriagevideomaker.slideshow.view;

// The events of a panel that slides up and down.
public class VerticalSlidingPanel {

    public interface PanelSlideListener {
        void onPanelSlide(android.view.View panel, float slideOffset);

        void onPanelCollapsed(android.view.View panel);

        void onPanelExpanded(android.view.View panel);

        void onPanelAnchored(android.view.View panel);

        void onPanelShown(android.view.View panel);
    }
}
