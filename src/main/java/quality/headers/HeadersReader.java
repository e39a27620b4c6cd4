package quality.headers;

import j5.g_2;
import j5.k_2;

import java.io.EOFException;

import k6.f_2;

import app.http.body.s_2;

public final class HeadersReader {
    public static final Companion Companion = new Companion(null);

    private final f_2 source;
    /**
     * 262144 bytes is 256 KiB, one budget shared by every line this reader reads. Each line's
     * length is deducted from it.
     */
    private long headerLimit = 262144;

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 defaultConstructorMarker) {
            this();
        }
    }

    public HeadersReader(f_2 source) {
        k_2.e(source, "source");
        this.source = source;
    }

    public final s_2 readHeaders() throws EOFException {
        s_2.a_2 builder = new s_2.a_2();
        while (true) {
            String line = readLine();
            // An empty line ends the header block.
            if (line.length() == 0) {
                return builder.d();
            }
            builder.b(line);
        }
    }

    public final String readLine() throws EOFException {
        String line = this.source.o(this.headerLimit);
        this.headerLimit -= line.length();
        return line;
    }
}
