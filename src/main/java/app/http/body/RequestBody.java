/*
 * Declares the request body contract on top of OkHttp's RequestBody and supplies companion
 * factories that turn a string or a byte array into a ByteArrayBody.
 */
package app.http.body;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import kotlin.text.Charsets;
import okio.BufferedSink;

/**
 * 请求体的抽象基类。
 */
public abstract class RequestBody extends okhttp3.RequestBody {

    public static final Companion companion = new Companion();

    /**
     * Returns the media type of this body.
     */
    public abstract MediaType contentType();

    /**
     * 返回以字节计算的请求体大小。
     */
    public abstract long contentLength();

    /**
     * 将请求体内容写入 [sink]。
     */
    public abstract void writeTo(BufferedSink sink) throws IOException;

    /**
     * False means the body may be written more than once, which ByteArrayBody allows since writeTo
     * only reads the array.
     */
    public boolean isOneShot() {
        return false;
    }

    public boolean isDuplex() {
        return false;
    }

    public static final class Companion {
        private Companion() {}

        public final RequestBody createFromString
            (String content, MediaType contentType) {
            // UTF-8 applies when no media type is given or the type names no charset; in that case
            // the type is rewritten to match the bytes, so text/plain becomes text/plain;
            // charset=utf-8.
            Charset charset = Charsets.UTF_8;
            if (contentType != null) {
                Charset resolvedCharset = contentType.charset();
                if (resolvedCharset == null) {
                    contentType = MediaType.parse(contentType + "; charset=utf-8");
                } else {
                    charset = resolvedCharset;
                }
            }

            byte[] bytes = content.getBytes(charset);
            return this.createFromBytes(bytes, contentType, 0, bytes.length);
        }

        public final RequestBody createFromBytes
            (byte[] bytes, MediaType contentType, int offset, int byteCount) {
            Objects.requireNonNull(bytes, "bytes");
            // Rejects an offset or count that falls outside the array before the body is built.
            Util.checkOffsetAndCount(bytes.length, offset, byteCount);
            return new ByteArrayBody(contentType, byteCount, bytes, offset);
        }

        // 按掩码位填充默认参数后调用 createFromBytes。
        public static RequestBody createFromBytesWithDefaults
            (Companion companion, byte[] bytes, MediaType contentType, int offset, int byteCount, int mask) {
            // Bit 1 clears the media type, bit 2 sets offset to 0 and bit 4 makes the count run to
            // the end of the array. Offset is defaulted first, so with mask 6 and a 10-byte array
            // the body covers bytes 0 to 10.
            if ((mask & 1) != 0) {
                contentType = null;
            }

            if ((mask & 2) != 0) {
                offset = 0;
            }

            if ((mask & 4) != 0) {
                byteCount = bytes.length - offset;
            }

            return companion.createFromBytes(bytes, contentType, offset, byteCount);
        }
    }
}
