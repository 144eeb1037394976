/*
 * Routes JSON commands from the SDK to the cloud phone through one shared BaseWsClient that the
 * player assigns. send serialises a command into a text frame. A null link and a link whose send
 * returns false both end with the command logged as dropped. transferAdmin builds one such
 * command.
 */
package com.cylara.acsdk.adapter;

import com.cylara.utils.Log;

import org.json.JSONObject;

/**
 * Sends commands to the cloud phone over the player's device link. Without a link, commands are
 * logged and dropped.
 */
public final class DeviceLink {

    private static final DeviceLink INSTANCE = new DeviceLink();

    /** The open device link, set by the player once connected. */
    public com.cylara.acsdk.transport.BaseWsClient link;

    public static DeviceLink getInstance() {
        return INSTANCE;
    }

    /** Sends one command; false when no link is open. */
    public boolean send(JSONObject command) {
        // The field is read once, so the null check and the send use the same link even if the
        // player replaces it meanwhile.
        com.cylara.acsdk.transport.BaseWsClient current = link;
        boolean sent = current != null && current.send(command.toString());
        Log.info("DeviceLink", (sent ? "sent " : "no link, dropped ") + command);
        return sent;
    }

    /** Gives the room's admin role away (true) or takes it back. */
    public void transferAdmin(boolean give) {
        try {
            // Any exception while building the command is only logged, and the send result is not
            // passed back to the caller.
            send(new JSONObject().put("action", "_cp_transferAdmin").put("give", give));
        } catch (Exception e) {
            Log.error("DeviceLink", e.toString());
        }
    }
}
