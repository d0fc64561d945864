/*
 * Refreshes, at most once per calendar day, a set of script snippets cached in a private
 * preferences store. init compares today's date with the date of the last stored refresh time, and
 * when they differ, update sends the app's version name through the shared network client. The
 * JSON reply replaces the cached entries and stamps a new refresh time, so a failed or errored
 * request leaves the old time in place and the next init tries again.
 */
package com.norderio.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.norderio.base.network.NorderioNetWorkParameter;
import com.norderio.base.network.NorderioNetwork;
import com.norderio.base.network.NorderioNetworkError;
import com.norderio.base.network.NetworkListener;
import com.norderio.base.network.UrlDeclaredEntity;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NorderioInitializer {

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public NorderioInitializer(Context context) {
        this.mContext = context;
    }

    private Context mContext;

    public void init() {
        String dateNowStr = sdf.format(System.currentTimeMillis());
        // With no stored time, the default 0 is formatted, which does not match the current date,
        // so a first run refreshes.
        String dateBeforeStr = sdf.format(mContext.getSharedPreferences(SharedPreferencesConstant.PREFERENCE_JS_MONITOR.name.toString(), Context.MODE_PRIVATE).getLong(SharedPreferencesConstant.PREFERENCE_JS_MONITOR.time.toString(), 0));
        // Only the day part is compared, so a refresh late yesterday still triggers another one
        // today.
        boolean isUpdated = dateNowStr.equals(dateBeforeStr);
        if (!isUpdated) {
            this.update();
        }

    }

    private void update() {
        String version = "";
        try {
            // If the package lookup fails, the version keeps its initial value and the request is
            // still sent.
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JsMonitorParameter parameter = new JsMonitorParameter();
        parameter.version = version;
        NorderioNetwork.getInstance().connect(parameter, new NetworkListener.JsonListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    updateConfig(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void updateConfig(JSONObject jsonObject) throws JSONException {
                //清除旧有数据后重新更新js文件
                SharedPreferences preferences = mContext.getSharedPreferences(SharedPreferencesConstant.PREFERENCE_JS_MONITOR.name.toString(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Clearing first drops snippets for keys absent from the new reply; the time stamp
                // is written after the clear so it survives.
                editor.clear();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Entries whose value is not a JSON object are skipped; for the rest, only the
                    // jsCode field is kept, under the reply's key.
                    JSONObject jo = jsonObject.optJSONObject(key);
                    if (jo != null) {
                        editor.putString(key, jo.optString("jsCode"));
                    }
                }
                editor.putLong(SharedPreferencesConstant.PREFERENCE_JS_MONITOR.time.toString(), System.currentTimeMillis());
                editor.apply();
            }

            @Override
            public void onError(NorderioNetworkError error) {
            }
        });
    }

    /**
     * Request description handed to the network client: the annotation names the host and method,
     * and the fields hold the version and a fixed platform value.
     */
    @NorderioNetWorkParameter(host = "jsmonitor", method = "get")
    public class JsMonitorParameter implements UrlDeclaredEntity {
        String version;
        String platform = "android";
    }
}
