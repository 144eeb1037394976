// Stand-in for the obfuscated copy of commons-compress's IOUtils; hands on to the real IOUtils.copy.
package org.apache.commons.compress.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamSdkR {

    public static long StreamSdkQ(InputStream in, OutputStream out) throws IOException {
        return IOUtils.copy(in, out);
    }
}
