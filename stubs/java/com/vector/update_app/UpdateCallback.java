// Stand-in for AppUpdate's UpdateCallback: parses the check answer and is told whether there is a new version.
package com.vector.update_app;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCallback {

    /** Reads the answer's top-level keys update, new_version, apk_file_url, update_log, target_size, constraint. */
    protected UpdateAppBean parseJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new UpdateAppBean()
                    .setUpdate(o.optString("update"))
                    .setNewVersion(o.optString("new_version"))
                    .setApkFileUrl(o.optString("apk_file_url"))
                    .setUpdateLog(o.optString("update_log"))
                    .setTargetSize(o.optString("target_size"))
                    .setConstraint(o.optBoolean("constraint"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** There is a new version; the default offers it. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    /** Before the check request is sent. */
    protected void onBefore() {
    }

    /** After the check request has answered or failed, before hasNewApp/noNewApp. */
    protected void onAfter() {
    }

    /** No new version, or the check failed (error says which). */
    protected void noNewApp(String error) {
    }
}
