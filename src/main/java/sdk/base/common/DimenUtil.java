/*
 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives 28.
 */
package sdk.base.common;

import android.content.res.Resources;

public class DimenUtil {
    /** dp to pixels at the system display's density. */
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
