/*
 * Shows a flare group loaded from an asset folder and forwards touches and alpha changes to it.
 * setFlareGroup reads the folder's flareinfo.xml, has the loader build a line or discrete group,
 * and clears the initialized flag. The next onDraw then sizes the group to the view and places it
 * before drawing it each frame. A size change posts a delayed runnable built from the size
 * listener.
 */
package com.valrelin.marriagevideomaker.videomaker.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import core.internal.app.features.widgets.flares.FlareGroup;
import core.internal.app.features.widgets.flares.FlareGroupLoader;
import core.internal.app.features.listeners.FlareViewSizeHandler;
import core.internal.app.features.listeners.SizeChangedRunnable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class FlareView extends View {

    /**
     * False after each setFlareGroup call. onDraw sets it once it has laid out a non-null group,
     * so layout runs once per group.
     */
    public boolean initialized;
    public FlareGroup flareGroup;
    public FlareGroupLoader flareGroupLoader;
    public SizeChangedListener sizeChangedListener;

    @Override
    public void onDraw(Canvas canvas) {
        if (!this.initialized && this.flareGroup != null) {
            if (this.flareGroup != null) {
                this.flareGroup.setSize(getWidth(), getHeight());
                FlareGroup flareGroup = this.flareGroup;
                // Whatever anchor the loader gave, each new group is anchored at (100, 100) and
                // moved there after being sized to the view's current width and height.
                flareGroup.anchor.set(100.0f, 100.0f);
                this.flareGroup.setPosition(this.flareGroup.anchor.x, this.flareGroup.anchor.y);
            }
            this.initialized = true;
        }
        if (this.flareGroup != null) {
            // Flags 3 is Paint.ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG, so the group is drawn
            // smoothed; no flags are cleared.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            this.flareGroup.draw(canvas);
        }
    }

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.flareGroupLoader = new FlareGroupLoader();
        // A group is loaded at construction, so the view has something to draw without any outside
        // call.
        setFlareGroup("flares/flares_2/");
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        if (this.sizeChangedListener != null) {
            // The listener must be a FlareViewSizeHandler; any other implementation fails this
            // cast. The runnable runs 100 ms later on the thread that called this method.
            FlareViewSizeHandler handler = (FlareViewSizeHandler) this.sizeChangedListener;
            new Handler().postDelayed(new SizeChangedRunnable(handler), 100L);
        }
    }

    /**
     * dir is joined straight to flareinfo.xml, so it must end with a slash, as in
     * flares/flares_2/. A missing or unparsable asset, or a type other than line or discrete,
     * leaves the group null, so nothing is drawn.
     */
    public void setFlareGroup(String dir) {
        FlareGroup fs = this.flareGroup;
        if (fs != null) {
            fs.reset();
        }
        FlareGroupLoader loader = this.flareGroupLoader;
        Context context = loader.context = getContext();
        loader.folder = dir;
        Map<String, Bitmap> bitmaps = loader.bitmaps;
        if (bitmaps != null) {
            bitmaps.clear();
        }
        // The old bitmap map is cleared and a fresh one is given to the loader for each group.
        loader.bitmaps = new HashMap<>();
        FlareGroup parseDiscrete = null;
        try {
            InputStream info = context.getAssets().open(loader.folder + "flareinfo.xml");
            Element documentElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(info).getDocumentElement();
            info.close();
            // The root element's type attribute selects how the group is parsed
            if (documentElement.getAttribute("type").equals("line")) {
                parseDiscrete = loader.parseLine(documentElement);
            } else if (documentElement.getAttribute("type").equals("discrete")) {
                parseDiscrete = loader.parseDiscrete(documentElement);
            } else {
                Map<String, Bitmap> loadedBitmaps = loader.bitmaps;
                if (loadedBitmaps != null) {
                    loadedBitmaps.clear();
                }
                loader.bitmaps = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.flareGroup = parseDiscrete;
        // Clearing the flag makes the next onDraw lay out the new group.
        this.initialized = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.flareGroup != null) {
            this.flareGroup.onTouch(event);
        }
        invalidate();
        // Returns true even without a group, so the view keeps receiving the rest of each gesture.
        return true;
    }

    public void setGroupAlpha(int alpha) {
        if (this.flareGroup != null) {
            this.flareGroup.setAlpha(alpha);
        }
        invalidate();
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public SizeChangedListener getSizeChangedListener() {
        return this.sizeChangedListener;
    }

    /**
     * Declares no methods; onSizeChanged acts on it only as a FlareViewSizeHandler.
     */
    public interface SizeChangedListener {
    }
}
