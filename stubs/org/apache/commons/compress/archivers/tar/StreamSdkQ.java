// Stand-in for the obfuscated copy of commons-compress's tar entry; wraps the real TarArchiveEntry.
package org.apache.commons.compress.archivers.tar;

import java.io.File;

public class StreamSdkQ {

    final TarArchiveEntry entry;

    public StreamSdkQ(File file, String name) {
        this(new TarArchiveEntry(file, name));
    }

    StreamSdkQ(TarArchiveEntry entry) {
        this.entry = entry;
    }

    public boolean StreamSdkP() {
        return entry.isDirectory();
    }

    public String StreamSdkI() {
        return entry.getName();
    }
}
