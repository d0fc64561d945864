package com.norderio.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norderio.base.EventAgent;
import com.norderio.base.IViewPagerDelegator;
import com.norderio.base.NorderioFragment;
import com.norderio.base.NorderioPageAdapter;
import com.norderio.base.NorderioViewPager;
import com.norderio.base.network.UrlConfiguration;
import com.norderio.shop.download.DownloadManager;
import com.norderio.shop.page.DefaultFragment;
import com.norderio.shop.weibo.Constants;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * The main activity: every page is a fragment in its NorderioViewPager, with DefaultFragment as
 * the root page.
 */
public class NorderioActivity extends FragmentActivity implements IViewPagerDelegator {

    private NorderioViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventAgent.init(getApplicationContext());
        UrlConfiguration.loadUrlConfiguration(this);
        setContentView(R.layout.activity_main);

        mViewPager = (NorderioViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new NorderioPageAdapter(getSupportFragmentManager(), mViewPager));
        mViewPager.addFragment(DefaultFragment.class, null);

        new NorderioInitializer(this).init();
        new DownloadManager(this).checkUpdateEveryday(new DownloadManager.OnCheckUpdateListener() {
            @Override
            public void onComplete(boolean isNeedUpdate) {
                if (isNeedUpdate) {
                    showUpdateDialog();
                }
            }
        });
    }

    /**
     * Offers the newer build whose download url DownloadManager stored.
     */
    private void showUpdateDialog() {
        // The answer may arrive after the activity was left; a dialog can't be shown then.
        if (isFinishing()) {
            return;
        }
        final String url = getSharedPreferences(DownloadManager.UPDATE_SHAREDPREFERENCE_NAME, MODE_PRIVATE)
                .getString(DownloadManager.SHAREDPREFERENCE_NAME_URL, "");
        new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage(R.string.update_msg)
                .setPositiveButton(R.string.update_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public NorderioViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * The pager takes back first; the app is left only when the home page is the last one.
     */
    @Override
    public void onBackPressed() {
        if (!mViewPager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The Weibo app's answer to a share comes back as a new intent and goes to the top page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorderioFragment page = mViewPager.getLastFragment();
        if (page instanceof IWeiboHandler.Response) {
            WeiboShareSDK.createWeiboAPI(this, Constants.APP_KEY).handleWeiboResponse(intent, (IWeiboHandler.Response) page);
        }
    }

    /**
     * Results of activities started by a page, such as Weibo's SSO answer, go to the top page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mViewPager.onAcivityResult(requestCode, resultCode, data);
    }
}
