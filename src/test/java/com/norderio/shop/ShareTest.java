package com.norderio.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.weibo.AccessTokenKeeper;
import com.norderio.shop.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the share page's pictures; the captured share area goes to WeChat, or to Weibo after its
 * sign-on, and the page closes, ending share mode; WeChat's answer's toast in WXEntryActivity.
 */
public class ShareTest extends ShopTestCase {

    private NorderioActivity activity;
    private NorderioFragment result;
    private NorderioFragment share;

    @Test
    public void wechatGetsTheCapturedShareAreaOnceInstalled() throws Exception {
        openSharePage();
        final View view = share.getView();
        assertTrue(((ImageView) view.findViewById(R.id.preview)).getDrawable() != null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                boolean all = true;
                for (int id : new int[]{R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5}) {
                    all &= ((ImageView) view.findViewById(id)).getDrawable() instanceof BitmapDrawable;
                }
                return all;
            }
        });
        Bitmap first = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.iv1)).getDrawable()).getBitmap();
        assertEquals("p01's red", Color.rgb(200, 30, 30), first.getPixel(first.getWidth() / 2, first.getHeight() / 2));

        click(activity, R.id.weixin);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals(context.getString(R.string.share_no_weixin), ShadowToast.getTextOfLatestToast());
        assertSame(share, top(activity));

        install("com.tencent.mm");
        click(activity, R.id.weixin);
        Intent sent = closedShareAndItsIntent();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("chat", 0, sent.getIntExtra("wx_scene", -1));
        byte[] image = sent.getByteArrayExtra("wx_image");
        Bitmap captured = BitmapFactory.decodeByteArray(image, 0, image.length);
        View area = view.findViewById(R.id.shareArea);
        assertEquals(area.getWidth() / 2, captured.getWidth());
        assertEquals(area.getHeight() / 2, captured.getHeight());
    }

    @Test
    public void weiboSignsOnFirstAndSharesWithTheStoredToken() throws Exception {
        install("com.sina.weibo");
        Oauth2AccessToken expired = new Oauth2AccessToken();
        expired.setToken("old");
        expired.setExpiresTime(System.currentTimeMillis() - 1000);
        AccessTokenKeeper.writeAccessToken(context, expired);
        openSharePage();

        // An expired token asks for sign-on; a cancelled sign-on shares nothing.
        shadowOf(activity).receiveResult(signOn(), Activity.RESULT_CANCELED, null);
        idle();
        assertSame(share, top(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(signOn(), Activity.RESULT_OK, new Intent()
                .putExtra("uid", "42").putExtra("access_token", "fresh").putExtra("expires_in", "3600"));
        Intent sent = closedShareAndItsIntent();
        assertEquals("com.sina.weibo.action.SHARE", sent.getAction());
        assertEquals("fresh", sent.getStringExtra("access_token"));
        // The signed-on token is kept for the next share.
        Oauth2AccessToken stored = AccessTokenKeeper.readAccessToken(context);
        assertEquals("fresh", stored.getToken());
        assertTrue(stored.isSessionValid());
    }

    @Test
    public void wechatAnswerShowsItsToastAndCloses() {
        int[] codes = {0, -4, -2};
        String[] toasts = {context.getString(R.string.share_success), context.getString(R.string.share_fail), null};
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().putExtra("wx_errcode", codes[i])).setup().get();
            assertTrue(entry.isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /** From home: a red search, share mode with its five checks, submit. */
    private void openSharePage() throws Exception {
        activity = home();
        result = search(activity, 0xFFC81E1E);
        click(activity, R.id.right);
        assertTrue(result.getView().findViewById(R.id.control_share).findViewById(R.id.right).performClick());
        idle();
        share = top(activity);
    }

    private void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(app);
    }

    /** Waits for the capture and the share page to close; the result page has left share mode. */
    private Intent closedShareAndItsIntent() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) != share;
            }
        });
        assertSame(result, top(activity));
        assertEquals(View.INVISIBLE, result.getView().findViewById(R.id.control_share).getVisibility());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps Weibo and returns the sign-on request it started. */
    private Intent signOn() {
        click(activity, R.id.weibo);
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        Intent sso = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo.action.SSO_AUTHORIZE", sso.getAction());
        assertSame(sso, shadow.getNextStartedActivity());
        assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
        return sso;
    }
}
