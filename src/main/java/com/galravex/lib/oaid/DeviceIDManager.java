/*
 * Reads the OAID straight from a vendor content provider: providerUri picks the provider by
 * manufacturer, supportedOAID checks that it can be reached, and getOAID queries it on the
 * caller's thread and reports the value or the failure to an IGetter. Calling supportedOAID first
 * avoids querying on devices without a known provider.
 */
package com.galravex.lib.oaid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * Reads the OAID that the device's own id provider offers, without the MSA SDK. The provider is
 * picked by manufacturer; a device without one does not support the OAID.
 */
public class DeviceIDManager {

    static Uri providerUri() {
        // Lower-cased with Locale.ROOT, so the match does not depend on the device locale.
        switch (Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
            case "vivo":
                return Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            case "meizu":
                return Uri.parse("content://com.meizu.flyme.openidsdk/");
            default:
                return null;
        }
    }

    public static boolean supportedOAID(Context context) {
        Uri uri = providerUri();
        if (uri == null) {
            return false;
        }
        // A null client means no provider with that authority is installed; a found client is
        // closed at once, since only its presence is tested.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            return false;
        }
        client.close();
        return true;
    }

    /**
     * Queries the provider's "value" column; the getter gets the value or the error.
     */
    public static void getOAID(Context context, IGetter getter) {
        String oaid;
        try (Cursor cursor = context.getContentResolver().query(providerUri(), null, null,
                new String[]{"oaid"}, null)) {
            // An empty answer takes the same error path as a thrown exception.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("OAID provider returned no row");
            }
            // getColumnIndexOrThrow throws when the provider has no "value" column, which also
            // ends in onOAIDGetError.
            oaid = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        } catch (Exception e) {
            getter.onOAIDGetError(e);
            return;
        }
        // Called outside the try, so an exception thrown by the getter itself is not handed back
        // to it as an OAID error.
        getter.onOAIDGetComplete(oaid);
    }
}
