/*
 * Reaches the no-result page by searching a grey picture, then works its radio buttons and edit
 * field. pick clicks a radio button and runs the looper. send clears the toast record, taps the
 * control bar's right button and waits for any toast. Feedback content is parsed from what the
 * server recorded and compared with the SearchResult kept in the page's extras. A failed send
 * comes from stopping the server, which is then restarted on the same port.
 */
package com.norderio.shop;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.page.FragmentNoResult;
import com.norderio.shop.page.NorderioCrop;
import com.norderio.shop.result.SearchResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A search without a match opens the no-result page, whose buttons name the answer's top three
 * categories; the chosen one, or "other" with its text, is sent as feedback and closes the page.
 */
public class NoResultTest extends ShopTestCase {

    @Test
    public void greyPictureNamesTheClosestCategoriesAndSendsTheChosenOne() throws Exception {
        NorderioActivity activity = home();
        NorderioFragment page = search(activity, 0xFF808080);
        // The expected names are all different, so the second nearby bag adds no button of its
        // own.
        assertEquals(FragmentNoResult.class, page.getClass());
        // Grey is nearest to the purple bag, the pink dress, the teal bag, then the light jeans.
        assertEquals("包 连衣裙 牛仔裤", text(page, R.id.radio_blue) + " " + text(page, R.id.radio_green)
                + " " + text(page, R.id.radio_orange));

        pick(page, R.id.radio_green);
        send(activity);
        SearchResult answer = (SearchResult) page.getExtras().getObj("result");
        // A chosen category is sent with categoryId 1, where the feedback form uses 3.
        assertEquals("1", server.getFeedback().get(0).get("categoryId"));
        JSONObject content = new JSONObject(server.getFeedback().get(0).get("content"));
        assertEquals("连衣裙", content.getString("categoryName"));
        // The green button is the second one, so its probability is that of category index 1.
        assertEquals(String.valueOf(answer.getCategories().get(1).getProbability()), content.getString("categoryProbability"));
        // categoryValue stays empty when a named category is picked; it carries text only for
        // "other".
        assertEquals("", content.getString("categoryValue"));
        assertEquals(answer.getSearchId(), content.getString("searchId"));
        assertEquals(context.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // Closing the no-result page uncovers the crop page below it.
        assertEquals("closed on success", NorderioCrop.class, top(activity).getClass());
    }

    @Test
    public void otherTakesTextAndAFailedSendKeepsThePage() throws Exception {
        NorderioActivity activity = home();
        NorderioFragment page = search(activity, 0xFF808080);
        View edit = page.getView().findViewById(R.id.edit);
        // The text field starts disabled, and only the yellow "other" button enables it.
        assertFalse(edit.isEnabled());
        pick(page, R.id.radio_blue);
        pick(page, R.id.radio_yellow);
        assertTrue(edit.isEnabled());
        // The buttons act as one group: choosing "other" unchecks the category, and choosing a
        // category disables the field and unchecks "other".
        assertFalse("other unchecks the categories", checked(page, R.id.radio_blue));
        pick(page, R.id.radio_orange);
        assertFalse(edit.isEnabled());
        assertFalse(checked(page, R.id.radio_yellow));
        pick(page, R.id.radio_yellow);
        ((TextView) edit).setText("帽子");

        server.stop();
        send(activity);
        assertEquals(context.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertSame(page, top(activity));

        server = ShopServer.start(ShopServer.PORT);
        send(activity);
        JSONObject content = new JSONObject(server.getFeedback().get(0).get("content"));
        assertEquals(context.getString(R.string.no_result_comment), content.getString("categoryName"));
        assertEquals("帽子", content.getString("categoryValue"));
        // "other" carries no probability, so that field is empty.
        assertEquals("", content.getString("categoryProbability"));
    }

    /** Taps a radio button (it has no click listener of its own). */
    private static void pick(NorderioFragment page, int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    private static boolean checked(NorderioFragment page, int id) {
        return ((CompoundButton) page.getView().findViewById(id)).isChecked();
    }

    private static String text(NorderioFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Taps send (the control bar's right button) and waits for the answer's toast. */
    private static void send(NorderioActivity activity) {
        // Resetting first means the wait below sees only this send's toast.
        ShadowToast.reset();
        // performClick returns true only when a click listener ran, so this also asserts that send
        // has one.
        assertTrue(top(activity).getView().findViewById(R.id.control).findViewById(R.id.right).performClick());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
    }
}
