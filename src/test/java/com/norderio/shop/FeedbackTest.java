/*
 * Opens the feedback page from the home page's right button and drives it through submit. submit
 * types a contact, taps submit and waits until the toast count rises, so every step produces
 * exactly one toast. The order of validation is shown by setting the message first and then
 * varying only the contact. The server records each received form as a map read back through
 * getFeedback. The second test stops the server to make sends fail, then restarts it on the same
 * port.
 */
package com.norderio.shop;

import android.widget.EditText;
import android.widget.TextView;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.page.DefaultFragment;
import com.norderio.shop.page.FeedbackFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The feedback form counts and limits the message, checks message, contact and the contact's form
 * in that order, sends category 3 with the content as JSON, thanks and closes itself; a failed send
 * keeps the page, and leaving the page stops the pending close.
 */
public class FeedbackTest extends ShopTestCase {

    @Test
    public void feedbackIsCheckedSentThankedAndThePageClosesItself() throws Exception {
        NorderioActivity activity = home();
        click(activity, R.id.right);
        NorderioFragment page = top(activity);
        assertEquals(FeedbackFragment.class, page.getClass());
        EditText message = (EditText) page.getView().findViewById(R.id.suggest);
        TextView count = (TextView) page.getView().findViewById(R.id.current);
        // 150 characters are typed; the field keeps 140, and the counter shows the kept length.
        message.setText("x".repeat(150));
        assertEquals(140, message.length());
        assertEquals("140", count.getText().toString());

        message.setText("");
        // An empty message is rejected before the contact is looked at.
        submit(activity, "", R.string.toast_input_suggestion);
        message.setText("Too slow");
        assertEquals("8", count.getText().toString());
        submit(activity, "", R.string.toast_input_contact);
        // Neither "01234" nor "me@example" passes the contact-form check, and nothing reaches the
        // server until a contact does.
        submit(activity, "01234", R.string.toast_input_correct_contact);
        submit(activity, "me@example", R.string.toast_input_correct_contact);
        assertTrue(server.getFeedback().isEmpty());

        submit(activity, "me@example.com", R.string.feedback_thanks);
        Map<String, String> entry = server.getFeedback().get(0);
        // The form carries exactly these three fields.
        assertEquals("[categoryId, userId, content]", entry.keySet().toString());
        assertEquals("3", entry.get("categoryId"));
        assertEquals("1001", entry.get("userId"));
        JSONObject content = new JSONObject(entry.get("content"));
        // content is a JSON object with just the message and the contact.
        assertEquals(2, content.length());
        assertEquals("Too slow", content.getString("feedbackContent"));
        assertEquals("me@example.com", content.getString("contact"));
        assertSame("the page stays a moment", page, top(activity));
        // The page closes itself after a delay, so the test polls until it is no longer on top.
        waitUntil(() -> top(activity) != page);
        assertEquals(DefaultFragment.class, top(activity).getClass());
    }

    @Test
    public void failedSendKeepsThePageAndLeavingItStopsTheClose() throws Exception {
        NorderioActivity activity = home();
        click(activity, R.id.right);
        NorderioFragment page = top(activity);
        ((EditText) page.getView().findViewById(R.id.suggest)).setText("Good app");
        server.stop();
        // Both contacts pass validation and fail only at the network, which gives the
        // check_network toast both times.
        submit(activity, "10001", R.string.check_network);
        submit(activity, "first.last@mail.example.com", R.string.check_network);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(page, top(activity));

        server = ShopServer.start(ShopServer.PORT);
        submit(activity, "10001", R.string.feedback_thanks);
        assertEquals(1, server.getFeedback().size());
        // Back is pressed while the successful send's delayed close is still pending.
        activity.onBackPressed();
        idle();
        NorderioFragment home = top(activity);
        // After a 1.5 s wait, the home page must still be on top and alone in the pager, so the
        // cancelled close acted on nothing.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertSame("the home page is not closed by the page's timer", home, top(activity));
        assertEquals(1, activity.getViewPager().getItemCount());
    }

    /** Enters the contact, taps submit and waits for the toast. */
    private void submit(NorderioActivity activity, String contact, int toast) {
        ((EditText) top(activity).getView().findViewById(R.id.contact)).setText(contact);
        int shown = ShadowToast.shownToastCount();
        click(activity, R.id.submit);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(context.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
