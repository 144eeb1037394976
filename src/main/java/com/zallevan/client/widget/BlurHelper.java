/*
 * Takes a screenshot of one view's area of an Activity window with PixelCopy and blurs it with
 * RenderScript's intrinsic blur, optionally after downscaling. blurScreenshot chains the two:
 * captureScreenshot delivers the copied bitmap to a callback, that callback runs blur, and the
 * blurred bitmap or null goes to the caller's listener. Results arrive asynchronously through a
 * Handler created on the calling thread.
 */
package com.zallevan.client.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.cylara.utils.Log;

public class BlurHelper {

    public interface BlurScreenshotListener {
        void onScreenshot(Bitmap bitmap);
    }

    /**
     * A scale strictly between 0 and 1 downscales first, e.g. 1080x1920 at 0.25 becomes 270x480,
     * and the result keeps that smaller size.
     */
    public static Bitmap blur(Context context, Bitmap image, float radius, float scale) {
        if (null == image) {
            return null;
        }
        if (scale < 1 && scale > 0) {
            image = Bitmap.createScaledBitmap(
                    image,
                    (int) (image.getWidth() * scale),
                    (int) (image.getHeight() * scale),
                    false
            );
        }

        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, image);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        // A radius outside (0, 25] is ignored and the intrinsic's default radius is used.
        if (radius > 0 && radius <= 25) {
            script.setRadius(radius);
        }
        script.forEach(output);

        // ARGB_8888 matches the four-byte U8_4 element used by the blur script.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        output.copyTo(bitmap);

        // Each RenderScript object is destroyed once the pixels have been copied out.
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        // When no scaling happened this recycles the caller's bitmap, so it must not be used after
        // blur returns.
        image.recycle();

        return bitmap;
    }

    public static void blurScreenshot(Activity activity, View targetView, float radius, float scale, BlurScreenshotListener listener) {
        captureScreenshot(activity, targetView, new BlurScreenshotListener() {
            @Override
            public void onScreenshot(Bitmap bitmap) {
                // A failed capture and a missing bitmap both reach the listener as null.
                if (null != bitmap) {
                    bitmap = blur(activity, bitmap, radius, scale);
                    if (null != listener) {
                        listener.onScreenshot(bitmap);
                        return;
                    }
                }
                if (null != listener) {
                    listener.onScreenshot(null);
                }
            }
        });
    }

    /**
     * The view must be laid out, because zero width or height makes createBitmap throw, which is
     * caught and printed without calling the listener.
     */
    public static void captureScreenshot(Activity activity, View targetView, BlurScreenshotListener listener) {
        try {
            Window window = activity.getWindow();
            final Bitmap bitmap = Bitmap.createBitmap(
                    targetView.getWidth(),
                    targetView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final int[] location = new int[2];
            // Window coordinates of the view become the source rectangle for the copy.
            targetView.getLocationInWindow(location);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PixelCopy.request(
                        window,
                        new Rect(location[0],
                                location[1],
                                location[0] + targetView.getWidth(),
                                location[1] + targetView.getHeight()),
                        bitmap,
                        new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public void onPixelCopyFinished(int copyResult) {
                                Log.info("BlurHelper", "onPixelCopyFinished " + copyResult);
                                // Any result other than SUCCESS is passed on as null.
                                if (copyResult == PixelCopy.SUCCESS) {
                                    if (null != listener) {
                                        listener.onScreenshot(bitmap);
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onScreenshot(null);
                                    }
                                }
                            }
                        },
                        new Handler());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
