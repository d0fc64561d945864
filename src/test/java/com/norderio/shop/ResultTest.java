/*
 * Drives a red-picture search to its result page and checks the page end to end, using the
 * ShopTestCase helpers home, search, top, click, idle and waitUntil, plus the feedback the server
 * records. The pager's three grids show one product list in three orders; the position-0 header
 * holds the first two products, and grid positions 3 onward hold the rest. Tests cover strip
 * switching, yes/no feedback, cell taps and share mode's five-check limit.
 */
package com.norderio.shop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.page.ProductDetailFragment;
import com.norderio.shop.page.ResultFragment;
import com.norderio.shop.page.ShareFragment;
import com.norderio.shop.page.item.RadioSearchItem.RadioProduct;
import com.norderio.shop.result.Product;
import com.norderio.shop.result.SearchResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The result page: three orderings, product taps, accuracy feedback, share mode's checks. */
public class ResultTest extends ShopTestCase {

    @Test
    public void resultPageOrdersThreeWaysSendsAccuracyAndOpensATappedProduct() throws Exception {
        NorderioActivity activity = home();
        // 0xFFC81E1E is opaque ARGB red (200, 30, 30), so the source picture and product p01 share
        // a colour.
        NorderioFragment result = search(activity, 0xFFC81E1E);
        assertEquals(ResultFragment.class, result.getClass());
        View view = result.getView();
        // The parsed search answer; its product order is the similarity order the first page must
        // show.
        SearchResult answer = (SearchResult) result.getExtras().getObj("result");
        List<String> prices = new ArrayList<String>();
        for (Product p : answer.getProducts()) {
            prices.add(p.getPrice());
        }
        assertEquals("the red dress p01 first", "129.00", prices.get(0));

        GridView similarity = page(view, 0);
        Bitmap picture = ((BitmapDrawable) ((ImageView) header(similarity).findViewById(R.id.imageViewSource))
                .getDrawable()).getBitmap();
        // The header shows the cropped source picture, so its centre pixel's red channel stays
        // high after JPEG and scaling loss.
        assertTrue(Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)) > 150);
        // Thirteen positions means twelve products: two in the header, ten in cells.
        assertEquals("three header slots, then products 3..12", 3 + 10, similarity.getAdapter().getCount());
        assertEquals(prices, prices(similarity));
        // The prices are compared as numbers, not strings, so "99.00" sorts before "129.00".
        // Collections.sort is stable, so equal prices keep their similarity order.
        Collections.sort(prices, new Comparator<String>() {
            public int compare(String a, String b) {
                return Float.compare(Float.parseFloat(a), Float.parseFloat(b));
            }
        });
        assertEquals(prices, prices(page(view, 1)));
        Collections.reverse(prices);
        assertEquals(prices, prices(page(view, 2)));
        // p12 costs 129.00 as p01 does but is less alike: both price pages keep the two in that order.
        String ties = "";
        for (Product p : answer.getProducts()) {
            ties += p.getPrice().equals("129.00") ? p.getProductUrl() + " " : "";
        }
        for (int index = 1; index < 3; index++) {
            GridView grid = page(view, index);
            String order = "";
            // Starts at 3 so only grid cells, not header slots, are read.
            for (int i = 3; i < grid.getAdapter().getCount(); i++) {
                Product p = ((RadioProduct) grid.getAdapter().getItem(i)).getProduct();
                order += p.getPrice().equals("129.00") ? p.getProductUrl() + " " : "";
            }
            assertEquals(ties, order);
        }

        int[] strips = {R.id.strip1, R.id.strip2, R.id.strip3};
        // Clicks run 2, 1, 0 so each click moves away from the current page, which starts at 0.
        for (int s : new int[]{2, 1, 0}) {
            assertTrue(view.findViewById(strips[s]).performClick());
            idle();
            assertEquals(s, ((ViewPager) view.findViewById(R.id.viewpager)).getCurrentItem());
            for (int i = 0; i < 3; i++) {
                // The other strips' icons are INVISIBLE, not GONE, so the strip layout keeps its
                // size.
                assertEquals(i == s ? View.VISIBLE : View.INVISIBLE,
                        view.findViewById(strips[i]).findViewById(R.id.icon).getVisibility());
            }
        }

        // Yes, and once it is answered, no.
        View control = view.findViewById(R.id.control);
        control.findViewById(R.id.right).performClick();
        // The count is the total shown so far, so this waits for the first answer's toast.
        waitForToasts(1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        control.findViewById(R.id.left).performClick();
        waitForToasts(2);
        // Feedback is stored in send order, so entry 0 is the right button's YES and entry 1 the
        // left button's NO.
        assertEquals(2, server.getFeedback().size());
        for (int i = 0; i < 2; i++) {
            assertEquals("2", server.getFeedback().get(i).get("categoryId"));
            JSONObject content = new JSONObject(server.getFeedback().get(i).get("content"));
            assertEquals(answer.getSearchId(), content.getString("searchId"));
            assertEquals(i == 0 ? "YES" : "NO", content.getString("searchAccurate"));
        }

        // Position 1 is a header slot; tapping it must leave the result page on top.
        similarity.performItemClick(null, 1, 0); // a header slot is no product
        idle();
        assertSame(result, top(activity));
        // Position 3 maps to product index 2, since the header takes the first two products.
        similarity.performItemClick(null, 3, 0); // the grid's first cell: the third product
        idle();
        NorderioFragment detail = top(activity);
        assertEquals(ProductDetailFragment.class, detail.getClass());
        assertEquals(answer.getProducts().get(2).getProductUrl(), detail.getExtras().getString("url"));
    }

    @Test
    public void shareModeChecksFiveOfTheShownOrderAndSubmitsOnlyFive() throws Exception {
        NorderioActivity activity = home();
        NorderioFragment result = search(activity, 0xFFC81E1E);
        View view = result.getView();
        // The second strip shows page 1, where prices run from low to high.
        assertTrue(view.findViewById(R.id.strip2).performClick()); // price low to high
        idle();
        // The control bar's right button on the top page turns on share mode.
        click(activity, R.id.right);
        assertEquals(View.VISIBLE, view.findViewById(R.id.control_share).getVisibility());
        GridView lowHigh = page(view, 1);
        View cheapest = header(lowHigh).findViewById(R.id.layout1);
        assertTrue(((RadioButton) cheapest.findViewById(R.id.rb)).isChecked());
        List<RadioProduct> cells = new ArrayList<RadioProduct>();
        for (int i = 3; i < lowHigh.getAdapter().getCount(); i++) {
            cells.add((RadioProduct) lowHigh.getAdapter().getItem(i));
            // Cells at positions 3 to 5 are checked; with the two header products that makes five.
            assertEquals("the five cheapest are checked", i < 6, cells.get(i - 3).isChecked());
        }

        // Position 6 is cells.get(3). With five already checked, the tap only shows the limit
        // toast.
        lowHigh.performItemClick(null, 6, 0); // the sixth cheapest
        idle();
        assertEquals(context.getString(R.string.result_share_most_toast_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(cells.get(3).isChecked());

        // Unchecking the cheapest leaves four checked, so the next submit is refused with a
        // prompt.
        assertTrue(cheapest.findViewById(R.id.iv).performClick());
        assertFalse(((RadioButton) cheapest.findViewById(R.id.rb)).isChecked());
        View submit = view.findViewById(R.id.control_share).findViewById(R.id.right);
        submit.performClick();
        idle();
        assertEquals(context.getString(R.string.result_share_toast_prompt), ShadowToast.getTextOfLatestToast());
        assertSame(result, top(activity));

        // Checking the sixth cheapest makes five again, so this submit opens the share page.
        lowHigh.performItemClick(null, 6, 0);
        submit.performClick();
        idle();
        NorderioFragment share = top(activity);
        assertEquals(ShareFragment.class, share.getClass());
        List<String> paths = (List<String>) share.getExtras().getObj("paths");
        assertEquals(result.getExtras().getString("sourceImage"), paths.get(0));
        // Six paths: the source image first, then the five checked products' images.
        assertEquals(6, paths.size());
        assertTrue(paths.contains(cells.get(3).getProduct().getImgUrl()));
    }

    private static GridView page(View result, int index) {
        return (GridView) ((ViewPager) result.findViewById(R.id.viewpager)).getChildAt(index);
    }

    private static View header(GridView grid) {
        // Asks the adapter to build position 0 afresh, so each call reflects the current check
        // state.
        return grid.getAdapter().getView(0, null, grid);
    }

    /** The prices of a page's products in its order: the two in the header, then the grid's. */
    private static List<String> prices(GridView grid) {
        List<String> prices = new ArrayList<String>();
        for (int id : new int[]{R.id.layout1, R.id.layout2}) {
            // substring(1) drops the label's first character, which precedes the price digits.
            prices.add(((TextView) header(grid).findViewById(id).findViewById(R.id.tv)).getText().toString().substring(1));
        }
        for (int i = 3; i < grid.getAdapter().getCount(); i++) {
            prices.add(((RadioProduct) grid.getAdapter().getItem(i)).getProduct().getPrice());
        }
        return prices;
    }

    /**
     * ShadowToast counts every toast shown in the test, so count is a running total, not new
     * toasts only.
     */
    private static void waitForToasts(final int count) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() >= count;
            }
        });
    }
}
