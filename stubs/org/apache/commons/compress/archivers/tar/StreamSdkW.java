// Stand-in for the obfuscated copy of commons-compress's tar input stream; hands on to the real TarArchiveInputStream.
package org.apache.commons.compress.archivers.tar;

import java.io.IOException;
import java.io.InputStream;

public class StreamSdkW extends TarArchiveInputStream {

    public StreamSdkW(InputStream in) {
        super(in);
    }

    /** The next entry, or null at the end. */
    public StreamSdkQ StreamSdkT() throws IOException {
        TarArchiveEntry entry = getNextEntry();
        return entry == null ? null : new StreamSdkQ(entry);
    }
}
