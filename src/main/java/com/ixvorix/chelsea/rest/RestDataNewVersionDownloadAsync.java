/*
 * An AsyncTask that downloads an APK on its background thread through SimpleHttpDownloadStrategy.
 * If the download yields a Uri, it starts the system package installer on it. The URL comes from
 * the constructor, and the strings passed to execute are not read. The pre, progress and post
 * callbacks do nothing, and every failure is only logged.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.chelsea.custom.SimpleHttpDownloadStrategy;

public class RestDataNewVersionDownloadAsync extends AsyncTask<String, Void, String> {
    private String downloadUrl;
    private Activity mActivity;
    private Context mContext;

    public RestDataNewVersionDownloadAsync(Activity mActivity, Context mContext, String downloadUrl) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected void onPostExecute(String str) {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            downloadAndInstall(downloadUrl);
        } catch (Exception e) {
            Log.e("SCChelsea", "RestDataNewVersionDownloadAsync: " + e.getMessage());
        }

        return "Executed";
    }

    // downloads the APK and hands it to the Package Installer
    private void downloadAndInstall(String urlPath) throws Exception {
        try {
            SimpleHttpDownloadStrategy downloader = new SimpleHttpDownloadStrategy();
            // A null Uri means no file is available, and the install step is skipped without any
            // message.
            Uri path = downloader.downloadFile(mContext, urlPath, "GET", "CAFC-Update", "update.apk");

            if (path != null) {
                install(path);
            }
        } catch (Exception e) {
            Log.e("SCChelsea", "RestDataNewVersionDownloadAsync: " + e.getMessage());
        }
    }

    private void install(Uri contentUri) {
        try {
            // EXTRA_ALLOW_REPLACE lets the installer update an already-installed package.
            // FLAG_GRANT_READ_URI_PERMISSION gives the installer read access to the content Uri.
            // FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e("SCChelsea", "RestDataNewVersionDownloadAsync: " + e.getMessage());
        }
    }
}
