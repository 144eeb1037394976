/*
 * execute runs doInBackground on AsyncTask's background executor, then onPostExecute on the main
 * thread. The callback supplies both the target url and the completion hook.
 */
package sdk.trade.core.net.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.trading.request.RequestSender;
import app.trading.request.UploadCallback;

/**
 * PUTs a file to its callback's (signed) URL in the background and hands the HTTP status (-1 when
 * it could not be sent) to the callback on the main thread.
 */
public class FileUploadTask extends AsyncTask<File, Void, Integer> {
    private final UploadCallback callback;

    public FileUploadTask(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(File... files) {
        try {
            // Only the first file is sent. Passing no file throws ArrayIndexOutOfBoundsException,
            // which is not caught. Any returned status, 403 as well as 200, is passed on
            // unchanged.
            return RequestSender.client.put(callback.url, files[0]);
        } catch (IOException e) {
            Log.e("TradingSDK", "upload failed", e);
            // -1 can never be an HTTP status, so it marks a request that never got one.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        callback.onComplete(status);
    }
}
