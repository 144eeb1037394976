/*
 * Settings read by ImageLoader.into. A resource id of 0, the default, means that image is not set,
 * and each setter returns this so calls chain.
 */
package sdk.base.common.image;

/**
 * Images shown while an image loads and when it cannot be loaded.
 */
public class ImageOptions {
    public int placeholderResId;
    public int errorResId;

    public ImageOptions placeholder(int resId) {
        placeholderResId = resId;
        return this;
    }

    public ImageOptions error(int resId) {
        errorResId = resId;
        return this;
    }
}
