/*
 * Derives an even output width from a height and an aspect-ratio code, and checks whether a 16:9
 * size at least 1080 tall fits the first H.264 encoder the device lists. isResolutionSupported
 * builds a VideoSize, estimates a bitrate from it, and compares that bitrate and the width with
 * the capability ranges of the encoder that findEncoderForType returns.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

public class VideoSize {
    public static final int ASPECT_RATIO_4_3 = 1;
    public static final int pixel_480 = 480;
    public static final int pixel_720 = 720;
    public static final int pixel_1080 = 1080;

    public int height;
    public int width;

    /**
     * Code 1 gives 4:3, 2 gives a square, and any other code gives 16:9. For example, 720 at 16:9
     * gives 1280, and 481 at 4:3 gives 641, which is bumped to 642.
     */
    public VideoSize(int aspectRatio, int height) {
        this.height = height;
        if (aspectRatio == ASPECT_RATIO_4_3)
            this.width = (int) (height * 4f / 3f);
        else if (aspectRatio == 2)
            this.width = height;
        else this.width = (int) (height * 16f / 9f);
        // keep the width even
        if (this.width % 2 == 1) this.width += 1;
    }

    public static boolean isResolutionSupported(int height) {
        // Heights below 1080 skip the codec query and count as supported.
        if (height < 1080) return true;

        VideoSize videoSize = new VideoSize(0, height);
        // The estimate is width times height times 8, so 1920 by 1080 gives 16,588,800.
        int requiredBitrate = videoSize.width * 8 * videoSize.height;

        try {
            // Try to find an encoder for H.264/AVC
            MediaCodecInfo codecInfo = findEncoderForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (codecInfo == null) return true; // Assume supported if no info

            MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();

            // Get maximum supported bitrate
            int maxBitrate = videoCaps.getBitrateRange().getUpper();

            // Get maximum supported resolution
            Range<Integer> supportedWidths = videoCaps.getSupportedWidths();
            Range<Integer> supportedHeights = videoCaps.getSupportedHeights();

            // Check if our required resolution is within limits
            boolean resolutionOK = videoSize.width <= supportedWidths.getUpper();

            // If both bitrate and resolution are within limits, it's supported
            return requiredBitrate <= maxBitrate && resolutionOK;

        } catch (Exception e) {
            // If any error occurs, assume supported
            return true;
        }
    }

    /**
     * Walks the device codec list in order and returns the first encoder whose supported types
     * match mimeType ignoring case, or null if none does.
     */
    public static MediaCodecInfo findEncoderForType(String mimeType) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

}
