/*
 * Checks the sticker list screen against a JSON database that Device.database writes into a
 * temporary file. The two names under Category become two tabs, and each name keys its own sticker
 * list. The first tab's list shows Love's two stickers, and tapping one sets RESULT_OK with that
 * sticker's turl in the sticker extra.
 */
package com.valrelin.marriagevideomaker.sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListStickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCategoriesShowAsTabsAndATappedStickerIsReturned() throws Exception {
        // Category gives the tabs in order, so Rings is tab 1; Love has two stickers and Rings
        // one.
        File db = Device.database(folder.newFile("db.json"), "{\"Sticker\": {"
                + "\"Category\": [{\"name\": \"Love\", \"turl\": \"file:///love.png\"}, {\"name\": \"Rings\", \"turl\": \"file:///rings.png\"}],"
                + "\"Love\": [{\"turl\": \"file:///heart.png\"}, {\"turl\": \"file:///kiss.png\"}],"
                + "\"Rings\": [{\"turl\": \"file:///ring.png\"}]}}");

        ListStickerActivity stickers = Robolectric.buildActivity(ListStickerActivity.class).setup().get();
        // The test waits until the tab area is visible before counting tabs.
        Device.waitFor(() -> stickers.findViewById(R.id.rl_tab_vp).getVisibility() == View.VISIBLE);
        TabLayout tabs = stickers.findViewById(R.id.tab_sticker_icon);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Rings", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab)).getText().toString());

        Device.layOut(stickers.getWindow().getDecorView());
        // The visible list belongs to the first tab, Love, so it holds two rows.
        RecyclerView love = Device.layOut(stickers.findViewById(R.id.rv_sticker));
        assertEquals(2, love.getAdapter().getItemCount());
        // Row 1 of Love is kiss.png, the URL expected back in the result.
        love.getChildAt(1).findViewById(R.id.fl_video_thumb).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        assertEquals("file:///kiss.png", shadowOf(stickers).getResultIntent().getStringExtra("sticker"));
    }
}
