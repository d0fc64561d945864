/*
 * Runs a once-a-day update check against the server and keeps the answer in the private "update"
 * preferences file. checkUpdateEveryday compares the calendar day of the stored last-check time
 * with today. Only when the days differ does it call checkUpdate, which sends the installed
 * version name through NorderioNetwork. A successful reply stamps the check time, stores either
 * the latest build's url, version, size and md5 or empty values, and then tells the optional
 * listener the outcome. A failed request writes nothing, so the next call checks again.
 */
package com.norderio.shop.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.norderio.base.network.NorderioNetWorkParameter;
import com.norderio.base.network.NorderioNetwork;
import com.norderio.base.network.NorderioNetworkError;
import com.norderio.base.network.NetworkListener;
import com.norderio.base.network.UrlDeclaredEntity;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class DownloadManager {
    private Context mContext;
    public static final String UPDATE_SHAREDPREFERENCE_NAME = "update";

    public static final String SHAREDPREFERENCE_NAME_URL = "url";
    public static final String SHAREDPREFERENCE_NAME_VERSION = "version";
    public static final String SHAREDPREFERENCE_NAME_CHECK = "check";
    public static final String SHAREDPREFERENCE_NAME_TOAST = "toast";
    public static final String SHAREDPREFERENCE_NAME_DOWNLOAD_ID = "download_id";
    public static final String SHAREDPREFERENCE_NAME_APK_SIZE = "download_apk_size";
    public static final String SHAREDPREFERENCE_NAME_APK_MD5 = "download_apk_md5";

    public DownloadManager(Context context) {
        mContext = context;
    }

    public void checkUpdateEveryday(OnCheckUpdateListener listener) {
        SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);

        // Days are compared as formatted strings in the default time zone, so a check made late
        // yesterday counts as another day even if it was less than 24 hours ago.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String current = simpleDateFormat.format(System.currentTimeMillis());
        // With no stored time, the default 0 formats as the epoch day, which differs from today,
        // so the first call always checks.
        String pre = simpleDateFormat.format(sp.getLong(SHAREDPREFERENCE_NAME_CHECK, 0));

        boolean isToday = current.equals(pre);
        if (!isToday) {
            checkUpdate(listener);
        }
    }

    private void checkUpdate(OnCheckUpdateListener listener) {
        // Stays empty if the package lookup fails, and the empty version is still sent.
        String version = "";
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DownloadCheckParameter parameter = new DownloadCheckParameter();
        parameter.version = version;
        NorderioNetwork.getInstance().connect(parameter, new NetworkListener.JsonListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                boolean isUpdate = false;
                String downloadUrl = "";
                String version = "";
                long size = 0;
                String md5 = "";
                try {
                    // getBoolean throws when isLatest is missing or is not a boolean; the catch
                    // then leaves isUpdate false, so the stored fields are cleared below.
                    isUpdate = !jsonObject.getBoolean("isLatest");
                    if (isUpdate) {
                        JSONObject latest = jsonObject.getJSONObject("latest");
                        // The opt getters return an empty string or 0 for absent keys instead of
                        // throwing.
                        downloadUrl = latest.optString("downloadUrl");
                        version = latest.optString("version");
                        size = latest.optLong("size");
                        md5 = latest.optString("md5");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //save
                SharedPreferences.Editor editor = mContext.getSharedPreferences(UPDATE_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                        .putLong(SHAREDPREFERENCE_NAME_CHECK, System.currentTimeMillis());
                // When the server reports the latest version, the old download details are
                // overwritten with empty values, so these keys never keep a stale download.
                if (isUpdate) {
                    editor.putString(SHAREDPREFERENCE_NAME_URL, downloadUrl);
                    editor.putString(SHAREDPREFERENCE_NAME_VERSION, version);
                    editor.putLong(SHAREDPREFERENCE_NAME_APK_SIZE, size);
                    editor.putString(SHAREDPREFERENCE_NAME_APK_MD5, md5);
                } else {
                    editor.putString(SHAREDPREFERENCE_NAME_URL, "");
                    editor.putString(SHAREDPREFERENCE_NAME_VERSION, "");
                    editor.putLong(SHAREDPREFERENCE_NAME_APK_SIZE, 0);
                    editor.putString(SHAREDPREFERENCE_NAME_APK_MD5, "");
                }
                // commit writes synchronously, so the values are on disk before the listener runs.
                editor.commit();

                //callback
                if (listener != null) {
                    listener.onComplete(isUpdate);
                }
            }


            // On error nothing is stored or reported, and the check time is left as it was, so the
            // next daily call retries.
            @Override
            public void onError(NorderioNetworkError error) {

            }
        });
    }

    /**
     * Request sent by checkUpdate: the annotation names the checkupdate host and the GET method,
     * and the fields carry the platform tag and the version that checkUpdate sets. Because it is a
     * non-static inner class, each instance holds a reference to its DownloadManager.
     */
    @NorderioNetWorkParameter(host = "checkupdate", method = "get")
    public class DownloadCheckParameter implements UrlDeclaredEntity {
        String platform = "android";
        String version;
    }

    public static interface OnCheckUpdateListener {
        void onComplete(boolean isNeedUpdate);
    }

}
