/*
 * An AsyncTask that can show a non-cancelable loading dialog on the activity before its background
 * step. The dialog appears only if setShowDialog(true) was called before execute, and
 * onPostExecute dismisses it.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.bean.ScheduleData;

public class RestDataScheduleUpcomingAsync extends AsyncTask<String, Void, String> {
    private final static String TAG = "SCChelsea";

    private ScheduleData result = null;
    private ProgressDialog dialog = null;
    /**
     * Defaults to false, so no dialog appears unless the setter is called.
     */
    private boolean showDialog = false;

    private Activity mActivity;
    private Context mContext;

    public RestDataScheduleUpcomingAsync(Activity mActivity, Context mContext) {
        this.mActivity = mActivity;
        this.mContext = mContext;
    }

    @Override
    protected void onPostExecute(String str) {
        // The check covers runs where showDialog was false and no dialog was ever created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    /**
     * Must be called before execute, because onPreExecute reads the flag once when the task
     * starts.
     */
    public void setShowDialog( boolean showDialog) {
        this.showDialog = showDialog;
    }

    @Override
    protected String doInBackground(String... params) {

        return "This needs to be fixed :)";
    }

}
