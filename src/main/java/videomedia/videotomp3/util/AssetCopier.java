/*
 * Copies a stream into the file at a path in 8 KB chunks and then closes both, so each copier
 * serves one copy.
 */
package videomedia.videotomp3.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream, such as an asset, to a file.
 */
public class AssetCopier {
    private final InputStream input;
    private final String path;

    public AssetCopier(InputStream input, String path) {
        this.input = input;
        this.path = path;
    }

    public void copy() throws IOException {
        OutputStream output = new FileOutputStream(path);
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at the end of the stream, and only count bytes are written because the
        // last read may not fill the buffer.
        while ((count = input.read(buffer)) != -1)
            output.write(buffer, 0, count);
        output.close();
        input.close();
    }
}
