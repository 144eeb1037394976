// Stand-in for the obfuscated copy of commons-compress's tar output stream; hands on to the real TarArchiveOutputStream.
package org.apache.commons.compress.archivers.tar;

import java.io.IOException;
import java.io.OutputStream;

public class StreamSdkE extends TarArchiveOutputStream {

    public StreamSdkE(OutputStream out) {
        super(out);
    }

    /** Big-number mode (1 = star). */
    public void StreamSdkQ(int mode) {
        setBigNumberMode(mode);
    }

    /** Long-file mode (2 = GNU), which keeps long names intact. */
    public void StreamSdkW(int mode) {
        setLongFileMode(mode);
    }

    public void StreamSdkQ(boolean addPaxHeaders) {
        setAddPaxHeadersForNonAsciiNames(addPaxHeaders);
    }

    public void StreamSdkQ(StreamSdkQ entry) throws IOException {
        putArchiveEntry(entry.entry);
    }

    public void StreamSdkQ() throws IOException {
        closeArchiveEntry();
    }
}
