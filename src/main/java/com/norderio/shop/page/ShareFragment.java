/*
 * Shows a preview of the first image in the "paths" extra and up to five more thumbnails, and
 * shares a snapshot of the share area to a WeChat chat, the WeChat timeline or Weibo. A click on a
 * share button starts a background thread that draws the share area into a watermarked bitmap of
 * half size. The thread posts the bitmap to the main-thread handler, keyed by the clicked view id,
 * and the handler passes it to the WeChat or Weibo sender. Weibo needs a valid stored token;
 * without one, SSO authorization runs through onActivityResult, and a valid new token starts a
 * fresh capture for Weibo.
 */
package com.norderio.shop.page;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioFragment;
import com.norderio.imageloader.core.ImageLoader;
import com.norderio.shop.R;
import com.norderio.shop.weibo.AccessTokenKeeper;
import com.norderio.shop.weibo.Constants;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareFragment extends NorderioFragment implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * The view that is snapshotted. It is assigned at the end of onCreateView, so capture must not
     * run before the view exists.
     */
    private View shareArea;//分享的对象视图
    /**
     * Created on the first Weibo share and reused for later ones.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Non-null only while an SSO authorization is pending; onActivityResult forwards one result to
     * it and then clears it.
     */
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
    /**
     * Non-null while a capture is pending. The handler cancels and clears it when the bitmap
     * arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Bound to the looper of the thread that constructs the fragment. It receives messages whose
     * what is the clicked button id and whose obj is the captured bitmap.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }

            // An id of -1, set when the share view has been collected, matches no case, so only
            // the dialog is dismissed.
            boolean shareSuccess = false;
            int id = msg.what;
            Bitmap bitmap = (Bitmap) msg.obj;
            switch (id) {
                case R.id.weixin:
                    // Scene 0 selects the chat session and 1 the timeline; see shareToWechat.
                    shareSuccess = shareToWechat(0, bitmap);
                    EventAgent.getInstance().eventClick(EventIdConfig.SharePageWeixin);
                    break;
                case R.id.friends:
                    shareSuccess = shareToWechat(1, bitmap);
                    EventAgent.getInstance().eventClick(EventIdConfig.SharePageFriends);
                    break;
                case R.id.weibo:
                    // sendMultiMessage returns false on every path, so the Weibo case never closes
                    // the page here; its token callback does that.
                    shareSuccess = shareToWeibo(bitmap);
                    EventAgent.getInstance().eventClick(EventIdConfig.SharePageWeibo);
                    break;
            }
            if (shareSuccess) {
                setResult(0, null);
                finish();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, null);
        ImageView preview = (ImageView) view.findViewById(R.id.preview);
        ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
        ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);
        ImageView iv3 = (ImageView) view.findViewById(R.id.iv3);
        ImageView iv4 = (ImageView) view.findViewById(R.id.iv4);
        ImageView iv5 = (ImageView) view.findViewById(R.id.iv5);

        View shareToWeixin = view.findViewById(R.id.weixin);
        View shareToFriends = view.findViewById(R.id.friends);
        View shareToWeibo = view.findViewById(R.id.weibo);
        TextView tv = (TextView) view.findViewById(R.id.main);
        tv.setText("\u5206\u4eab");
        tv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
        calucateLayoutParams(layoutParams);
        preview.setLayoutParams(layoutParams);
        ImageButton back = (ImageButton) view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                EventAgent.getInstance().eventClick(EventIdConfig.SharePageBack);
            }
        });

        // Element 0 is decoded as a file path for the large preview, and elements 1 to 5 are
        // loaded through ImageLoader. An empty list throws at get(0). Slots 1 and 2 hide their
        // whole layout when empty, while slots 3 to 5 hide only the image; INVISIBLE keeps their
        // space, so the grid does not shift.
        final List<String> images = (List<String>) getExtras().getObj("paths");
        preview.setImageBitmap(BitmapFactory.decodeFile(images.get(0)));
        if (images.size() > 1) {
            ImageLoader.getInstance().displayImage(images.get(1), iv1);
        } else {
            view.findViewById(R.id.layout1).setVisibility(View.INVISIBLE);
        }
        if (images.size() > 2) {
            ImageLoader.getInstance().displayImage(images.get(2), iv2);
        } else {
            view.findViewById(R.id.layout2).setVisibility(View.INVISIBLE);
        }
        if (images.size() > 3) {
            ImageLoader.getInstance().displayImage(images.get(3), iv3);
        } else {
            iv3.setVisibility(View.INVISIBLE);
        }
        if (images.size() > 4) {
            ImageLoader.getInstance().displayImage(images.get(4), iv4);
        } else {
            iv4.setVisibility(View.INVISIBLE);
        }
        if (images.size() > 5) {
            ImageLoader.getInstance().displayImage(images.get(5), iv5);
        } else {
            iv5.setVisibility(View.INVISIBLE);
        }
        shareToWeixin.setOnClickListener(this);
        shareToFriends.setOnClickListener(this);
        shareToWeibo.setOnClickListener(this);
        // Assigned last because capture reads this field when it builds its thread.
        shareArea = view.findViewById(R.id.shareArea);
        return view;
    }

    /**
     * 计算主预览区域的尺寸
     */
    private ViewGroup.LayoutParams calucateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The height is four fifths of the screen width minus two and a half margins, and the
        // width is 3:4 of that height. Example: 1080 px wide with a 20 px margin gives (1080 - 50)
        // * 4 / 5 = 824 high and 824 * 3 / 4 = 618 wide.
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int space = (int) getResources().getDimension(R.dimen.margin_1);
        layoutParams.height = (screenWidth - 5 * space / 2) * 4 / 5;
        layoutParams.width = layoutParams.height * 3 / 4;
        return layoutParams;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to SsoHandler is what makes AuthListener fire after SSO. Clearing it
        // afterwards stops a later, unrelated activity result from reaching a finished handler.
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        mSsoHandler = null;
    }

    @Override
    public void onClick(View v) {
        // Each of the three share buttons uses this listener; the view id becomes the message id
        // the handler switches on.
        capture(v.getId());
    }

    void capture(int id) {
        final CaptureBitmapThread thread = new CaptureBitmapThread(shareArea, id);
        // Cancelling an older dialog fires its cancel listener, which stops that dialog's thread,
        // so only the newest capture reaches the handler.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.share_loading));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                thread.Stop();
            }
        });
        progressDialog.show();
        thread.start();
    }

    /**
     * Holds the view weakly so that a capture still in flight does not keep the page's layout
     * alive.
     */
    class CaptureBitmapThread extends Thread {
        /**
         * Volatile because the main thread sets it through the dialog's cancel listener while this
         * thread reads it.
         */
        volatile boolean mStop = false;
        WeakReference<View> mViewWeakReference;
        int id;

        CaptureBitmapThread(View view, int id) {
            mViewWeakReference = new WeakReference<View>(view);
            this.id = id;
        }

        void Stop() {
            mStop = true;
        }

        @Override
        public void run() {
            final Message msg = Message.obtain();
            // When the view has been collected, the message carries -1 and no bitmap.
            if (mViewWeakReference == null || mViewWeakReference.get() == null) {
                msg.what = -1;
            } else {
                Bitmap bitmap = generateViewToBitmap(mViewWeakReference.get());
                msg.what = id;
                msg.obj = bitmap;
            }
            // If the dialog was cancelled, no message is handled and the bitmap is dropped. The
            // flag is read again on the main thread, where the dialog's cancel sets it.
            if (!mStop) {
                // The message goes to handleMessage directly from a posted Runnable, not through
                // sendMessage, so mStop can be checked once more on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStop) {
                            mHandler.handleMessage(msg);
                        }
                    }
                });
            }
        }

        /**
         * The snapshot is drawn at full size in RGB_565, so it has no alpha, and then halved.
         * Example: a 600x800 view yields a 300x400 bitmap. A view of zero width or height makes
         * createBitmap throw.
         */
        Bitmap generateViewToBitmap(View view) {
            int w = view.getWidth();
            int h = view.getHeight();
            // 利用bitmap生成画布
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            // 把view中的内容绘制在画布上
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            //画上水印
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.yellow));// 字的颜色
            String watermark = getString(R.string.share_watermark);
            paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.font_15));
            // With RIGHT alignment, x is the right end of the text. x = w - textWidth / 2 puts
            // that end half a text width inside the border: with w 600 and textWidth 200, the text
            // spans 300 to 500.
            paint.setTextAlign(Paint.Align.RIGHT);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textWidth = paint.measureText(watermark);
            float x = w - textWidth / 2;

            // The baseline is raised by the font's bottom extent plus a margin, so descenders stay
            // above the bottom edge.
            float y = h - fm.bottom - getResources().getDimensionPixelOffset(R.dimen.margin_10);
            canvas.drawText(watermark, x, y, paint);
            // Nearest-neighbour scaling (filter false). The full-size bitmap is recycled once the
            // half-size copy exists.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w / 2, h / 2, false);
            bitmap.recycle();
            return scaledBitmap;
        }
    }

    /**
     * Returns true only when WeChat is installed and a request was sent. Otherwise a toast is
     * shown and the page stays open. The full bitmap is the shared image, and a thumbnail of at
     * most 16384 pixels goes with it.
     */
    boolean shareToWechat(int scene, Bitmap bitmap) {
        boolean success = false;
        int[] scaled = caculateScaledHeight(bitmap.getWidth(), bitmap.getHeight());
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bitmap, scaled[0], scaled[1]);

        IWXAPI weixinAPI = WXAPIFactory.createWXAPI(getActivity(), WEIXIN_APPID, true);
        weixinAPI.registerApp(WEIXIN_APPID);
        if (!weixinAPI.isWXAppInstalled()) {
            showToast(getString(R.string.share_no_weixin), Toast.LENGTH_SHORT);
        } else {
            WXImageObject imgObj = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.setThumbImage(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Any scene other than 0 is sent to the timeline.
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            weixinAPI.sendReq(req);
            success = true;
        }
        return success;
    }

    boolean shareToWeibo(Bitmap bitmap) {
        // The API is created and registered once, on the first Weibo share.
        if (mWeiboShareAPI == null) {
            // 创建微博分享接口实例
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), Constants.APP_KEY);
            // 注册到新浪微博
            mWeiboShareAPI.registerApp();
        }
        return sendMultiMessage(bitmap);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only success and failure show a toast; other response codes are ignored.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                showToast(getString(R.string.share_success), Toast.LENGTH_LONG);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                showToast(getString(R.string.share_fail_detail) + baseResponse.errMsg, Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * 微博分享
     */
    private boolean sendMultiMessage(Bitmap bitmap) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = getImageObj(bitmap);
        weiboMessage.textObject = getTextObj();


        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(getActivity(), Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getActivity().getApplicationContext());
        String token = "";
        //判断保存的Token是否有效
        if (accessToken != null && accessToken.isSessionValid()) {
            token = accessToken.getToken();
            mWeiboShareAPI.sendRequest(getActivity(), request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {}

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getActivity().getApplicationContext(), newToken);
                    setResult(0);
                    finish();
                }

                @Override
                public void onCancel() {}
            });
        } else {
            // 未授权，先发起 SSO 授权
            mSsoHandler = new SsoHandler(getActivity(), new AuthInfo(getActivity(), Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE));
            mSsoHandler.authorize(new AuthListener());
        }

        // Always false, so the handler never closes the page for Weibo; closing depends on the
        // callback above.
        return false;
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(getActivity(), mAccessToken);
                // A new capture is needed because the bitmap from the attempt that triggered
                // authorization was not kept.
                capture(R.id.weibo);
            } else {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                String code = values.getString("code", "");
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    /**
     * 创建单个对象分享的消息结构。
     */
    private void sendSingleMessage(Bitmap bitmap) {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getImageObj(bitmap);

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(getActivity(), request);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.share_text);
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "";
        mediaObject.description = "";

        // 设置缩略图
        mediaObject.setThumbImage(null);
        mediaObject.actionUrl = "";
        return mediaObject;
    }

    /**
     * 按面积不超过16384像素等比计算缩略图尺寸
     *
     * @return 宽在index=0
     */
    public static int[] caculateScaledHeight(int w, int h) {
        final int maxSize = 16384;//4^7
        int rh = (int) Math.sqrt(maxSize * h / w);
        int rw = w * rh / h;
        return new int[]{rw, rh};
    }
}
