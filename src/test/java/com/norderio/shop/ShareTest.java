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
 * The share page's pictures; the captured share area goes to WeChat, or to Weibo after its
 * sign-on, whose answer shows a toast; the page closes, ending share mode; WeChat's answer's toast
 * in WXEntryActivity.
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
    public void weiboSignsOnFirstSharesThroughTheAppAndShowsItsAnswer() throws Exception {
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

        // After sign-on the request goes to the Weibo app and the page waits for its answer.
        shadowOf(activity).receiveResult(signOn(), Activity.RESULT_OK, new Intent()
                .putExtra("uid", "42").putExtra("access_token", "fresh").putExtra("expires_in", "3600"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo.action.SHARE", sent.getAction());
        assertEquals("fresh", sent.getStringExtra("access_token"));
        idle();
        assertSame(share, top(activity));
        // The signed-on token is kept for the next share.
        Oauth2AccessToken stored = AccessTokenKeeper.readAccessToken(context);
        assertEquals("fresh", stored.getToken());
        assertTrue(stored.isSessionValid());

        // The Weibo app's answer returns to the running activity as a new intent.
        controller.newIntent(new Intent().putExtra("weibo_errcode", 0));
        assertEquals(context.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        controller.newIntent(new Intent().putExtra("weibo_errcode", 2).putExtra("weibo_errmsg", "busy"));
        assertEquals(context.getString(R.string.share_fail_detail) + "busy", ShadowToast.getTextOfLatestToast());

        // With a valid token and no Weibo app the share is made on the web and the page closes.
        shadowOf(context.getPackageManager()).removePackage("com.sina.weibo");
        click(activity, R.id.weibo);
        assertEquals(null, closedShareAndItsIntent());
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
                // The list also holds the earlier starts, the home page's among them.
                ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
                return next != null && "com.sina.weibo.action.SSO_AUTHORIZE".equals(next.intent.getAction());
            }
        });
        Intent sso = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo.action.SSO_AUTHORIZE", sso.getAction());
        assertSame(sso, shadow.getNextStartedActivity());
        assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
        return sso;
    }
}
