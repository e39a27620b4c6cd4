/*
 * A request body that sends byteCount bytes of an array starting at offset, under an optional
 * media type.
 */
package app.http.body;

import java.io.IOException;
import java.util.Objects;

import okhttp3.MediaType;
import okio.BufferedSink;

public final class ByteArrayBody extends RequestBody {
    final MediaType contentType;
    final int byteCount;
    final byte[] bytes;
    final int offset;

    /**
     * Package-private; the RequestBody companion checks offset and count against the array first,
     * so writeTo stays within bounds.
     */
    ByteArrayBody(MediaType contentType, int byteCount, byte[] bytes, int offset) {
        this.contentType = contentType;
        this.byteCount = byteCount;
        this.bytes = bytes;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        return byteCount;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Objects.requireNonNull(sink, "sink");
        sink.write(bytes, offset, byteCount);
    }
}
