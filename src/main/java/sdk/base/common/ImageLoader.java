/*
 * Each into call sets the placeholder synchronously, then fetches the url with HttpURLConnection
 * on a shared thread pool. It decodes the stream and posts the bitmap, or the error image, back to
 * the main looper. load and apply only set fields, so they must come before into.
 */
package sdk.base.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.base.common.image.ImageOptions;

/**
 * Loads a remote image into an ImageView off the main thread: the placeholder shows at once, then
 * the image, or the error image when it cannot be fetched or decoded.
 */
public class ImageLoader {
    /**
     * Shared by every loader; its threads are created on demand and reused, so concurrent loads do
     * not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private String url;
    private ImageOptions options = new ImageOptions();

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        if (options.placeholderResId != 0) {
            view.setImageResource(options.placeholderResId);
        }
        Handler main = new Handler(Looper.getMainLooper());
        // A missing or malformed url, a failed connection and an undecodable stream all end with
        // bitmap still null, because every Exception is caught.
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
                // the error image below
            }
            // An effectively final copy for the posted lambda, since bitmap is reassigned above.
            Bitmap result = bitmap;
            main.post(() -> {
                // With no bitmap and errorResId 0, the view keeps the placeholder. Nothing ties
                // this post to the latest into call, so when into runs twice on one view the
                // slower fetch lands last.
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (options.errorResId != 0) {
                    view.setImageResource(options.errorResId);
                }
            });
        });
    }
}
