/*
 * Reads a header block line by line from an Okio source until the first empty line, adding each
 * line leniently to an OkHttp Headers builder. Both methods draw on one budget of 262144 for the
 * whole block, not a fresh budget per line.
 */
package quality.headers;

import java.io.IOException;
import java.util.Objects;

import okio.BufferedSource;

import okhttp3.Headers;
import okhttp3.internal.Internal;

public final class HeadersReader {
    public static final Companion Companion = new Companion();

    private final BufferedSource source;
    private long headerLimit = 262144;

    public static final class Companion {
        private Companion() {
        }
    }

    public HeadersReader(BufferedSource source) {
        Objects.requireNonNull(source, "source");
        this.source = source;
    }

    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            if (line.length() == 0) {
                return builder.build();
            }
            Internal.addHeaderLenient(builder, line);
        }
    }

    public final String readLine() throws IOException {
        // readUtf8LineStrict throws EOFException if no line end appears within the remaining
        // budget. Each line's character length is then subtracted, so a 100-character line leaves
        // 262044 for the rest.
        String line = this.source.readUtf8LineStrict(this.headerLimit);
        this.headerLimit -= line.length();
        return line;
    }
}
