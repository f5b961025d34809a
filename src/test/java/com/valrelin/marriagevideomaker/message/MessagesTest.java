/*
 * Tests the message screens against a JSON database that Device.database writes into a temporary
 * folder before each test. It holds two categories: Wishes with two messages and Quotes with one.
 * Tapping a category opens MessageActivity with that category's messages as a serializable extra,
 * and each message row can share or copy its text. The offline test removes the active network
 * before the screen starts and later restores the saved one, to show that retry reads the data
 * once connected.
 */
package com.valrelin.marriagevideomaker.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The network info that was active before any change, kept so the offline test can restore it.
     */
    private NetworkInfo online;

    @Before
    public void database() throws Exception {
        // The Category array gives the list rows and their order. Each name is also the key of
        // that category's message array; for example, Wishes maps to two messages.
        File db = Device.database(folder.newFile("db.json"), "{\"Message\": {"
                + "\"Category\": [{\"name\": \"Wishes\"}, {\"name\": \"Quotes\"}],"
                + "\"Wishes\": [{\"message\": \"Happy married life\"}, {\"message\": \"Best wishes to you both\"}],"
                + "\"Quotes\": [{\"message\": \"Love is patient\"}]}}");
        // Saved after the database is written and before any test removes the network.
        online = connectivity().getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static RecyclerView list(android.app.Activity activity) {
        return Device.layOut(activity.findViewById(R.id.rvmessage));
    }

    @Test
    public void categoriesOpenTheirMessagesWhichShareAndCopy() {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView list = list(categories);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first row shows the first Category entry, Wishes.
        assertEquals("Wishes", ((TextView) list.getChildAt(0).findViewById(R.id.txt_sms)).getText().toString());

        // Clicking the Wishes row and idling the main looper queues the intent for
        // MessageActivity.
        list.getChildAt(0).findViewById(R.id.llonclick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(categories).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // The extra is cast unchecked to ArrayList<MessageModel>. It holds Wishes' messages in
        // database order, so index 1 is the second message.
        ArrayList<MessageModel> messages = (ArrayList<MessageModel>) open.getSerializableExtra("message");
        assertEquals(2, messages.size());
        assertEquals("Best wishes to you both", messages.get(1).getMessage());

        // The same intent starts MessageActivity, so the screen shows exactly the list it was
        // given.
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        RecyclerView shown = list(screen);
        View second = shown.getChildAt(1);
        assertEquals("Best wishes to you both", ((TextView) second.findViewById(R.id.txt_sms)).getText().toString());
        // Share must start ACTION_SEND with the message as EXTRA_TEXT; copy must put the same text
        // on the clipboard.
        second.findViewById(R.id.txt_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Best wishes to you both", share.getStringExtra(Intent.EXTRA_TEXT));
        second.findViewById(R.id.txt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Best wishes to you both", clipboard.getText().toString());
    }

    @Test
    public void offlineShowsTheRetryViewWhichReadsOnceTheNetworkIsBack() {
        // With no active network from before setup, the screen starts offline; idling lets any
        // posted check run.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, categories.findViewById(R.id.no_internet_fragment).getVisibility());
        // A missing adapter shows the database was not read while offline.
        assertNull(((RecyclerView) categories.findViewById(R.id.rvmessage)).getAdapter());

        categories.findViewById(R.id.taptoretry).performClick();
        // A retry while still offline only shows the toast.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // Restoring the saved network info makes the next retry read the database. That hides the
        // retry view as INVISIBLE and fills the list with the 2 categories.
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        categories.findViewById(R.id.taptoretry).performClick();
        RecyclerView list = list(categories);
        assertEquals(View.INVISIBLE, categories.findViewById(R.id.no_internet_fragment).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
