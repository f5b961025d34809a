/*
 * Exercises the template video maker on templates listed in a JSON database whose zurl entries
 * point at zip files built here. Each zip holds python.json with ffmpeg argument lists and text
 * fields, a preview output.mp4, a font and two slot pictures. Opening a template extracts it under
 * MyApplication.template_path and starts VideoMakerActivity, which renders with those arguments on
 * export and then starts the share screen. Screens are chained by popping started intents from
 * shadows, and results are passed back by hand with receiveResult. Setup writes four templates: a
 * working one, a hidden one, one with an unknown filter and one whose zip is plain text.
 */
package com.valrelin.marriagevideomaker.templatevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.crop.CropActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.model.VideoData;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.VideoSelectImageActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.text.TextPickerActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.videomaker.VideoMakerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TemplateVideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so a test can read back what the app wrote to the database, such as the view count.
     */
    private File db;

    // two 160x160 slots side by side with the name written over them, 2 seconds
    private static final String PYTHON = "{\"e\": [], \"static_inputs\": [],"
            + "\"images\": [{\"prefix\": [\"-loop\", \"1\", \"-t\", \"2\", \"-i\"], \"postfix\": [], \"w\": \"1\", \"h\": \"1\"},"
            + "             {\"prefix\": [\"-loop\", \"1\", \"-t\", \"2\", \"-i\"], \"postfix\": [], \"w\": \"2\", \"h\": \"1\"}],"
            + "\"m\": [\"{system}\"], \"r\": [\"[0:v]scale=160:160,setsar=1[a];[1:v]scale=160:160,setsar=1[b];[a][b]hstack,"
            + "drawtext=fontfile={folder_path}font.otf:text='{name}':fontsize=20:fontcolor=white:x=10:y=130,format=yuv420p[v]\"],"
            + "\"n\": [\"{dashcode}\", \"[v]\"], \"g\": [\"-t\", \"2\"], \"c\": [\"-c:v\", \"mpeg4\"], \"d\": [], \"s\": [\"-r\", \"10\"],"
            + "\"texts\": [{\"replace_key\": \"{name}\", \"type\": \"text\", \"label\": \"Names\", \"text_transform\": \"uppercase\"}]}";

    /**
     * Builds one template zip containing an ffmpeg-encoded preview, the given python.json, the
     * bundled font as font.otf, and 64x64 PNGs img_1 in blue and img_2 in green. Closing the try
     * block writes the zip's central directory before the file is used.
     */
    private File templateZip(String name, String python) throws Exception {
        File zip = folder.newFile(name);
        File preview = Device.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=5:duration=1", "-c:v", "mpeg4",
                new File(folder.getRoot(), name + ".mp4").getPath());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream font = RuntimeEnvironment.getApplication().getAssets().open("fonts/FreeSansBoldOblique.otf")) {
            out.putNextEntry(new ZipEntry("python.json"));
            out.write(python.getBytes());
            out.putNextEntry(new ZipEntry("output.mp4"));
            out.write(Files.readAllBytes(preview.toPath()));
            out.putNextEntry(new ZipEntry("font.otf"));
            out.write(font.readAllBytes());
            for (int slot = 1; slot <= 2; slot++) {
                out.putNextEntry(new ZipEntry("img_" + slot + ".png"));
                Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                picture.eraseColor(slot == 1 ? Color.BLUE : Color.GREEN);
                // compress writes the PNG straight into the zip entry opened just above.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return zip;
    }

    /**
     * One database entry keyed by id; order sets its place in the list, and hide 1 keeps it out,
     * which is why four templates give three rows.
     */
    private static String template(String id, int order, int hide, String zurl) {
        return "\"" + id + "\": {\"id\": \"" + id + "\", \"order\": " + order + ", \"hide\": " + hide + ", \"w\": 1, \"h\": 1,"
                + " \"vsecond\": 2, \"views\": 7, \"size\": \"1 MB\", \"turl\": \"file:///t.png\", \"zurl\": \"" + zurl + "\"}";
    }

    @Before
    public void device() throws Exception {
        Device.index();
        // A .zip file holding plain text, so extraction fails.
        File broken = folder.newFile("broken.zip");
        Files.write(broken.toPath(), "not a zip".getBytes());
        // badfilter reuses PYTHON with the first scale replaced by a filter ffmpeg lacks, so it
        // extracts and opens but cannot render.
        db = Device.database(folder.newFile("db.json"), "{\"Templates\": {" + template("t1", 1, 0, Uri.fromFile(templateZip("t1.zip", PYTHON)).toString()) + ","
                + template("hidden", 2, 1, "file:///hidden.zip") + ","
                + template("badfilter", 3, 0, Uri.fromFile(templateZip("bad.zip", PYTHON.replace("[0:v]scale", "[0:v]nosuchfilter"))).toString()) + ","
                + template("broken", 4, 0, Uri.fromFile(broken).toString()) + "}}");
    }

    /**
     * The template list fills asynchronously, so the helper waits for an adapter before laying the
     * list out to bind rows.
     */
    private static RecyclerView templates(ListTemplateActivity list) throws InterruptedException {
        Device.waitFor(() -> ((RecyclerView) list.findViewById(R.id.rvimage)).getAdapter() != null);
        return Device.layOut(list.findViewById(R.id.rvimage));
    }

    // taps the template at that place and returns the video maker it opens
    private static VideoMakerActivity open(ListTemplateActivity list, int place) throws InterruptedException {
        templates(list).getChildAt(place).findViewById(R.id.fl_video_thumb).performClick();
        Device.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Device.waitFor(() -> maker.adapter_image_selection.image_list.size() == 2);
        return maker;
    }

    private static RecyclerView list(Activity activity, int id) {
        return Device.layOut(activity.findViewById(id));
    }

    private static Intent next(Activity activity) throws InterruptedException {
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // exports and returns the share screen's intent
    private static Intent export(VideoMakerActivity maker) throws InterruptedException {
        maker.findViewById(R.id.btn_export).performClick();
        Intent share = next(maker);
        assertEquals(Template_Video_Share_Activity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    @Test
    public void aTemplateWithAReplacedImageAndTextRendersAndShares() throws Exception {
        // A 300x300 red picture, the one tapped as row 0 in the gallery.
        File red = Device.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red.png"), 300, 300, Color.RED);
        ListTemplateActivity list = Robolectric.buildActivity(ListTemplateActivity.class).setup().get();
        assertEquals(3, templates(list).getAdapter().getItemCount());
        VideoMakerActivity maker = open(list, 0);
        // Opening extracts the zip into a folder named by id and raises views from 7 to 8 in the
        // database file.
        assertTrue(new File(MyApplication.template_path, "t1/python.json").exists());
        assertEquals(8, new JSONObject(new String(Files.readAllBytes(db.toPath()))).getJSONObject("Templates")
                .getJSONObject("t1").getInt("views"));

        // Tapping the first slot opens the gallery.
        list(maker, R.id.rv_image_selection).getChildAt(0).performClick();
        VideoSelectImageActivity gallery = Robolectric.buildActivity(VideoSelectImageActivity.class, next(maker)).setup().get();
        // each crop takes its slot's ratio: 1:1 for the first; then the second slot, 2:1, comes next
        for (int slot = 0; slot < 2; slot++) {
            list(gallery, R.id.rv_image_list).getChildAt(0).performClick();
            Intent cropIntent = next(gallery);
            CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
            Bitmap cropped = ((CropImageView) crop.findViewById(R.id.cropImageView)).getCroppedBitmap();
            assertEquals(slot + 1, cropped.getWidth() / cropped.getHeight());
            // The loop stops at the second crop after checking its 2:1 ratio, without confirming
            // it, so only the first slot takes the red picture.
            if (slot == 1)
                break;
            crop.findViewById(R.id.top_bar_next_button).performClick();
            Device.waitFor(crop::isFinishing);
            // The crop's result is passed back to the gallery by hand, which then moves on to the
            // next slot's crop.
            shadowOf(gallery).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        }
        gallery.findViewById(R.id.ib_icon_next).performClick();
        // The gallery result returns to the maker; slot 0 becomes image0.png in image_temp_path,
        // square and red at its centre.
        shadowOf(maker).receiveResult(new Intent(maker, VideoSelectImageActivity.class), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(new File(MyApplication.image_temp_path, "image0.png").getPath(), maker.second_image_list.get(0));
        Bitmap slot = BitmapFactory.decodeFile(maker.second_image_list.get(0));
        assertEquals(slot.getWidth(), slot.getHeight());
        assertTrue("the slot holds the picked red", Device.near(slot.getPixel(slot.getWidth() / 2, slot.getHeight() / 2), Color.RED));

        maker.findViewById(R.id.ll_text).performClick();
        Intent textIntent = next(maker);
        TextPickerActivity texts = Robolectric.buildActivity(TextPickerActivity.class, textIntent).setup().get();
        ((EditText) list(texts, R.id.rvPicker).getChildAt(0).findViewById(R.id.et_name)).setText("anna and raj");
        texts.findViewById(R.id.ok_text).performClick();
        shadowOf(maker).receiveResult(textIntent, shadowOf(texts).getResultCode(), shadowOf(texts).getResultIntent());
        assertEquals("ANNA AND RAJ", maker.json_array.getJSONObject(0).getString("replaced_value"));

        Intent share = export(maker);
        // The render is saved in the status folder and must last 2 seconds within 0.15.
        File video = new File(share.getStringExtra("save_video_path"));
        assertEquals(GeneralValues.GetStatus(), video.getParentFile());
        assertEquals(2.0, Device.seconds(video, "v:0"), 0.15);
        // The first frame is 320 wide, two 160-wide slots side by side. So x 80 lies in the
        // replaced slot and x 240 in the green one, and y 40 stays above the text drawn at y 130.
        File frame = Device.ffmpeg("-i", video.getPath(), "-frames:v", "1", new File(folder.getRoot(), "frame.png").getPath());
        Bitmap first = BitmapFactory.decodeFile(frame.getPath());
        assertTrue("the replaced slot shows the picked red", Device.near(first.getPixel(80, 40), Color.RED));
        assertTrue("the other slot keeps its green", Color.green(first.getPixel(240, 40)) > 200);

        Template_Video_Share_Activity shared = Robolectric.buildActivity(Template_Video_Share_Activity.class, share).setup().get();
        shared.findViewById(R.id.top_bar_share_button).performClick();
        // The share button's intent wraps the send intent, whose stream must name the rendered
        // file.
        Intent send = shadowOf(shared).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(video.getName()));
    }

    @Test
    public void aTemplateWithTenOrMoreSlotsKeepsItsPicturesInOrder() throws Exception {
        // A template folder is built directly, without a zip, and passed in a VideoData extra.
        File dir = folder.newFolder("t11");
        Device.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=5:duration=1", "-c:v", "mpeg4", new File(dir, "output.mp4").getPath());
        Files.write(new File(dir, "python.json").toPath(), PYTHON.getBytes());
        for (int slot = 1; slot <= 11; slot++)
            Device.picture(new File(dir, "img_" + slot + ".png"), 8, 8, Color.BLUE);
        VideoData template = new VideoData();
        template.setDirPath(dir.getPath());
        template.setVideoSecond(2);
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class, new Intent().putExtra("videodata", template)).setup().get();
        // Slots must come back in numeric order, so img_10 and img_11 follow img_9 rather than
        // img_1, where a text sort would put them.
        Device.waitFor(() -> maker.second_image_list.size() >= 11);
        for (int slot = 1; slot <= 11; slot++)
            assertEquals(new File(dir, "img_" + slot + ".png").getPath(), maker.second_image_list.get(slot - 1));
    }

    @Test
    public void textTypedInARowScrolledOutOfSightIsKept() throws Exception {
        JSONArray rows = new JSONArray();
        // Thirty rows are more than fit on screen, so scrolling to the end rebinds row views for
        // other rows.
        for (int i = 0; i < 30; i++)
            rows.put(new JSONObject().put("type", "text").put("label", "Line " + i).put("replaced_value", "").put("text_transform", "uppercase"));
        TextPickerActivity texts = Robolectric.buildActivity(TextPickerActivity.class, new Intent().putExtra("TextJSON", rows.toString())).setup().get();
        RecyclerView list = list(texts, R.id.rvPicker);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_name)).setText("anna");
        list.scrollToPosition(29);
        Device.layOut(list);
        // After scrolling, child 0 shows another row and must not show anna, while OK must still
        // return ANNA for row 0.
        assertEquals("a row shown again holds no other row's text", "", ((EditText) list.getChildAt(0).findViewById(R.id.et_name)).getText().toString());
        texts.findViewById(R.id.ok_text).performClick();
        assertEquals("ANNA", new JSONArray(shadowOf(texts).getResultIntent().getStringExtra("TextValues")).getJSONObject(0).getString("replaced_value"));
    }

    @Test
    public void aDateWithATimeAsksForTheTimeEachTimeItIsPicked() throws Exception {
        JSONArray rows = new JSONArray().put(new JSONObject().put("type", "date").put("label", "Day").put("replaced_value", "")
                .put("format", "dd MMM yyyy HH:mm").put("is_time", true).put("date", 0).put("minutes", 0));
        TextPickerActivity texts = Robolectric.buildActivity(TextPickerActivity.class, new Intent().putExtra("TextJSON", rows.toString())).setup().get();
        View date = list(texts, R.id.rvPicker).getChildAt(0).findViewById(R.id.et_name);
        // Picked twice: each time the first OK must reveal the time picker and the second must
        // close the dialog, so the time step is not skipped on a later pick.
        for (int pick = 0; pick < 2; pick++) {
            date.performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.tvOk).performClick();
            assertEquals("the time step", View.VISIBLE, picker.findViewById(R.id.timePicker).getVisibility());
            picker.findViewById(R.id.tvOk).performClick();
            assertFalse(picker.isShowing());
        }
    }

    @Test
    public void renderingWithMusicGivesTheVideoAnAudioStream() throws Exception {
        ListTemplateActivity list = Robolectric.buildActivity(ListTemplateActivity.class).setup().get();
        VideoMakerActivity maker = open(list, 0);
        // The song is 5 seconds, but the audio stream must last 2, the template's length, and
        // video_temp_path must be empty afterwards.
        File song = Device.tone(new File(folder.getRoot(), "song.mp3"), 5);
        maker.findViewById(R.id.ll_music).performClick();
        maker.findViewById(R.id.ll_add_music_back).performClick();
        // The music screen's result is supplied by hand with the song path in setmusic.
        shadowOf(maker).receiveResult(next(maker), Activity.RESULT_OK, new Intent().putExtra("setmusic", song.getPath()));
        File video = new File(export(maker).getStringExtra("save_video_path"));
        assertEquals(2.0, Device.seconds(video, "a:0"), 0.2);
        assertEquals(0, new File(MyApplication.video_temp_path).list().length);
    }

    @Test
    public void aZipThatDoesNotExtractOrARenderThatFailsClosesTheDialogWithNoVideo() throws Exception {
        ListTemplateActivity list = Robolectric.buildActivity(ListTemplateActivity.class).setup().get();
        // Row 2 is the broken zip: its dialog must close with no folder left under template_path
        // and no screen started.
        templates(list).getChildAt(2).findViewById(R.id.fl_video_thumb).performClick();
        Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(MyApplication.template_path, "broken").exists());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Row 1 is badfilter: it opens, but export closes the dialog with no file in the status
        // folder and no share screen.
        VideoMakerActivity maker = open(list, 1);
        maker.findViewById(R.id.btn_export).performClick();
        Device.waitFor(() -> !maker.dialog.isShowing());
        assertEquals(0, GeneralValues.GetStatus().list().length);
        assertNull(shadowOf(maker).getNextStartedActivity());
    }
}
