package com.zallevan.client.utils.upload;

/**
 * Ends the uploads at fini: closes the upload sockets and forgets the file transfers.
 */
public final class StreamSdkR {

    public static void StreamSdkT() {
        for (com.cylara.acsdk.transport.StreamSdkQ client : StreamSdkW.StreamSdkU_2.values()) {
            client.close();
        }
        StreamSdkW.StreamSdkU_2.clear();
        StreamSdkW.StreamSdkI.clear();
    }
}
