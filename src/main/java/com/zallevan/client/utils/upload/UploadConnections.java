/*
 * Closes every socket in UploadManager.clients, then clears both clients and transfers; pending
 * uploads are left untouched.
 */
package com.zallevan.client.utils.upload;

/**
 * Ends the uploads at fini: closes the upload sockets and forgets the file transfers.
 */
public final class UploadConnections {

    public static void closeAll() {
        for (com.cylara.acsdk.transport.BaseWsClient client : UploadManager.clients.values()) {
            client.close();
        }
        UploadManager.clients.clear();
        UploadManager.transfers.clear();
    }
}
