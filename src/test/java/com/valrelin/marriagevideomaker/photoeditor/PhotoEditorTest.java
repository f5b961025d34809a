/*
 * Drives PhotoEditorActivity and the tool screens it starts, with a 240x200 green picture handed
 * in through MyApplication.MainBitmap under "EditBitmap". Robolectric delivers no results between
 * activities, so each tool screen is built from the intent the editor started, and its result code
 * and intent are passed back with receiveResult. The tests then read pixels from the view tree or
 * from the saved file to check stickers, text, crop, adjust and effect. One test checks the toast
 * shown when saving fails.
 */
package com.valrelin.marriagevideomaker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.photoeditor.adjust.AdjustActivity;
import com.valrelin.marriagevideomaker.photoeditor.crop.CropActivity;
import com.valrelin.marriagevideomaker.photoeditor.effect.EffectActivity;
import com.valrelin.marriagevideomaker.sticker.ListStickerActivity;
import com.valrelin.marriagevideomaker.sticker.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns a bitmap of a single color; with Color.TRANSPARENT it serves as an empty canvas to
     * draw views into.
     */
    private static Bitmap picture(int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /**
     * The picture is stored before the activity is built. The helper then waits until llTop takes
     * the picture's 240 px width before laying out the whole window, so later touches and draws
     * see real view sizes. photoFrame goes into the "photo_frame" extra; the tests pass "yes" or
     * "no".
     */
    private static PhotoEditorActivity editor(String photoFrame) throws InterruptedException {
        MyApplication.MainBitmap.put("EditBitmap", picture(240, 200, Color.GREEN));
        Intent intent = new Intent().putExtra("photo_frame", photoFrame);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        Device.waitFor(() -> editor.llTop.getLayoutParams().width == 240);
        Device.layOut(editor.getWindow().getDecorView());
        return editor;
    }

    // opens the tool and returns the screen it starts, built from that intent
    private static <T extends Activity> T tool(PhotoEditorActivity editor, int button, Class<T> screen) {
        // The main looper is idled so any work the click posted runs before the started intent is
        // read. The started component must be the expected class, and the screen is built from
        // that same intent so it gets the editor's extras.
        editor.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    // a red 50x50 sticker, picked in the sticker list; it shows 100x100 in the middle of the picture
    private StickerView addSticker(PhotoEditorActivity editor) throws Exception {
        // The sticker list's result is fed to the editor by hand. The editor adds the sticker to
        // llTop asynchronously, so the helper waits for a second child and returns that child.
        File heart = Device.picture(folder.newFile("heart.png"), 50, 50, Color.RED);
        ListStickerActivity stickers = tool(editor, R.id.ll_sticker, ListStickerActivity.class);
        stickers.Click_Sticker(heart.getPath());
        shadowOf(editor).receiveResult(new Intent(editor, ListStickerActivity.class), shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        Device.waitFor(() -> editor.llTop.getChildCount() == 2);
        return (StickerView) editor.llTop.getChildAt(1);
    }

    @Test
    public void aStickerAndATextEndUpInTheReturnedPicture() throws Exception {
        PhotoEditorActivity editor = editor("no");
        addSticker(editor);

        // Opening the text tool, typing "Hi", turning on the background and confirming in the text
        // fragment adds the text as a third child of llTop.
        editor.findViewById(R.id.ll_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etForText)).setText("Hi");
        editor.findViewById(R.id.txt_backgroundCheck).performClick();
        editor.findViewById(R.id.fl_texteditorfragment).findViewById(R.id.top_bar_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, editor.llTop.getChildCount());

        Device.layOut(editor.getWindow().getDecorView());
        View text = editor.llTop.getChildAt(2);
        // A small drag that ends with ACTION_UP; the text view is then drawn alone, and its corner
        // pixel must stay transparent.
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, MotionEvent.ACTION_MOVE, 6, 6);
        touch(text, MotionEvent.ACTION_UP, 6, 6);
        Bitmap drawn = picture(text.getWidth(), text.getHeight(), Color.TRANSPARENT);
        text.draw(new Canvas(drawn));
        assertEquals("no border once the finger is lifted", Color.TRANSPARENT, drawn.getPixel(0, 0));
        // Next saves the composed picture and finishes with result code 50, with the file path in
        // "update_image".
        editor.findViewById(R.id.top_bar_next_button).performClick();
        Device.waitFor(editor::isFinishing);
        assertEquals(50, shadowOf(editor).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("update_image"));
        // At the full 240 px width the sticker's 100x100 box is centred at (120, 100), so that
        // pixel is red, while (230, 190) lies outside the box and stays green. The top-left 60x40
        // block holds 2400 pixels; more than 200 of them differing from green means the text and
        // its background box were drawn there.
        assertEquals(240, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(120, 100));
        assertEquals(Color.GREEN, saved.getPixel(230, 190));
        int marked = 0;
        for (int x = 0; x < 60; x++)
            for (int y = 0; y < 40; y++)
                if (saved.getPixel(x, y) != Color.GREEN) marked++;
        assertTrue("the text's box is drawn", marked > 200);
    }

    @Test
    public void aPictureThatCanNotBeWrittenIsNotReturned() throws Exception {
        PhotoEditorActivity editor = editor("no");
        // A plain file takes the name of the "Edit Photo" folder under the app's Pictures
        // directory, after its parent is created, so the save can't make the folder. Next must
        // then show "Save Failed" and leave the editor open.
        File folder = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Edit Photo");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.top_bar_next_button).performClick();
        Device.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /**
     * Down time and event time are both 0; the coordinates are in the target view's own space,
     * because the event is dispatched straight to it.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aStickerIsDraggedByItsPictureAndDeletedFromItsCorner() throws Exception {
        PhotoEditorActivity editor = editor("no");
        StickerView sticker = addSticker(editor);
        Device.layOut(editor.getWindow().getDecorView());
        // The sticker first covers 70–170 across and 50–150 down. A press at its centre (120, 100)
        // moved 30 px right shifts it to 100–200, so drawing llTop shows red at 190, which is
        // newly covered, and green at 80, which the sticker left.
        touch(sticker, MotionEvent.ACTION_DOWN, 120, 100);
        touch(sticker, MotionEvent.ACTION_MOVE, 150, 100);
        touch(sticker, MotionEvent.ACTION_UP, 150, 100);
        Bitmap shown = picture(240, 200, Color.TRANSPARENT);
        editor.llTop.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(190, 100));
        assertEquals(Color.GREEN, shown.getPixel(80, 100));

        // (100, 50) is the top-left corner of the moved box; a press there removes the sticker,
        // leaving one child in llTop.
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 50);
        assertEquals(1, editor.llTop.getChildCount());
    }

    @Test
    public void inPhotoFrameModeNextSavesThePngToMarriagePhotoFrame() throws Exception {
        // With "yes", Next saves into the folder given by GeneralValues.GetPhoto() instead of
        // returning a result; the test waits for the success toast and expects a single PNG
        // holding the green picture.
        PhotoEditorActivity editor = editor("yes");
        editor.findViewById(R.id.top_bar_next_button).performClick();
        Device.waitFor(() -> "Save Successfully".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = GeneralValues.GetPhoto().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(10, 10));
    }

    @Test
    public void cropAdjustAndEffectReturnTheirPictureAndBackLeavesItAsItWas() throws Exception {
        PhotoEditorActivity editor = editor("no");
        // Each tool is opened twice: back must leave the very same bitmap object (assertSame), and
        // Next must change it.
        Bitmap original = editor.image_bitmap;

        CropActivity crop = tool(editor, R.id.ll_crop, CropActivity.class);
        crop.onBackPressed();
        shadowOf(editor).receiveResult(new Intent(editor, CropActivity.class), shadowOf(crop).getResultCode(), null);
        assertSame(original, editor.image_bitmap);
        crop = tool(editor, R.id.ll_crop, CropActivity.class);
        // Confirming the crop untouched gives 200x200, a square as tall as the 240x200 picture.
        crop.findViewById(R.id.top_bar_next_button).performClick();
        shadowOf(editor).receiveResult(new Intent(editor, CropActivity.class), shadowOf(crop).getResultCode(), null);
        assertEquals(200, editor.image_bitmap.getWidth());
        assertEquals(200, editor.image_bitmap.getHeight());

        Bitmap cropped = editor.image_bitmap;
        AdjustActivity adjust = tool(editor, R.id.ll_adjust, AdjustActivity.class);
        adjust.onBackPressed();
        shadowOf(editor).receiveResult(new Intent(editor, AdjustActivity.class), shadowOf(adjust).getResultCode(), null);
        assertSame(cropped, editor.image_bitmap);
        adjust = tool(editor, R.id.ll_adjust, AdjustActivity.class);
        ((SeekBar) adjust.findViewById(R.id.seek_brightness)).setProgress(180);
        // After brightness is moved to 180, the green pixel must change, and red and blue both
        // rising above 90 show that every channel was raised.
        adjust.findViewById(R.id.top_bar_next_button).performClick();
        shadowOf(editor).receiveResult(new Intent(editor, AdjustActivity.class), shadowOf(adjust).getResultCode(), null);
        int brighter = editor.image_bitmap.getPixel(50, 50);
        assertNotEquals(Color.GREEN, brighter);
        assertTrue(Color.red(brighter) > 90 && Color.blue(brighter) > 90);

        EffectActivity effect = tool(editor, R.id.ll_effect, EffectActivity.class);
        effect.onBackPressed();
        // Captured after back on the effect screen, so the assertSame checks that this back result
        // leaves the adjusted bitmap in place.
        Bitmap adjusted = editor.image_bitmap;
        shadowOf(editor).receiveResult(new Intent(editor, EffectActivity.class), shadowOf(effect).getResultCode(), null);
        assertSame(adjusted, editor.image_bitmap);
        effect = tool(editor, R.id.ll_effect, EffectActivity.class);
        // The effect screen's posted work runs before and after Next. Its RESULT_OK is checked and
        // then passed to the editor, and since no effect was chosen, the pixel must equal the
        // brightened one.
        shadowOf(Looper.getMainLooper()).idle();
        effect.findViewById(R.id.top_bar_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(effect).getResultCode());
        shadowOf(editor).receiveResult(new Intent(editor, EffectActivity.class), Activity.RESULT_OK, null);
        assertNotNull(editor.image_bitmap);
        assertEquals(brighter, editor.image_bitmap.getPixel(50, 50));
    }
}
