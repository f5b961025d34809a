/*
 * Callbacks for slideshow rendering: image and video creation progress, then the finished video's
 * path.
 */
package com.valrelin.marriagevideomaker.slideshow;

public interface OnProgressReceiver {
    public void OnCreateImage(float per);

    public void OnCreateVideo(float per);

    public void onPathReady(String videoPath);
}
