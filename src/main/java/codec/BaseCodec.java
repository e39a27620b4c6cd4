/*
 * Keeps a growable output byte buffer that subclasses fill through encode, and hands the result
 * out through read. processBytes drives one whole run: it clears state, feeds all input, calls
 * encode again with a negative length to flush, and copies everything buffered into a new array.
 * Subclasses reserve room with ensureBufferSpace before writing at bufferEnd. read drains from
 * readPos and drops the buffer once it is empty.
 */
package codec;

import util.ByteUtils;

public abstract class BaseCodec {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    protected byte[] buffer;
    private int readPos;
    protected int bufferEnd;
    protected boolean endOfStream;
    protected int lineCount;
    private final int lineLength;
    protected final byte pad;
    protected final int bufferCapacity;
    private final int decodedUnitSize;
    private final int encodedUnitSize;
    protected int lineIndex;

    protected BaseCodec(int encodedUnitSize, int decodedUnitSize, int bufferSize, int lineLength) {
        this.pad = 61;
        this.encodedUnitSize = encodedUnitSize;
        this.decodedUnitSize = decodedUnitSize;
        // Rounds bufferSize down to a multiple of decodedUnitSize; for example, 76 with unit size
        // 3 gives 75. The result is 0 when either bufferSize or lineLength is not positive.
        this.bufferCapacity = bufferSize > 0 && lineLength > 0 ? bufferSize / decodedUnitSize * decodedUnitSize : 0;
        this.lineLength = lineLength;
    }

    private void growBuffer() {
        if (this.buffer == null) {
            this.buffer = new byte[this.getDefaultBufferSize()];
            this.bufferEnd = 0;
            this.readPos = 0;
        } else {
            // Doubles the array and keeps the bytes already written, so bufferEnd and readPos stay
            // valid against the new array.
            byte[] newData = new byte[this.buffer.length * 2];
            System.arraycopy(this.buffer, 0, newData, 0, this.buffer.length);
            this.buffer = newData;
        }

    }

    private void reset() {
        this.buffer = null;
        this.bufferEnd = 0;
        this.readPos = 0;
        this.lineCount = 0;
        this.lineIndex = 0;
        this.endOfStream = false;
    }

    protected void ensureBufferSpace(int required) {
        if (this.buffer == null || this.buffer.length < this.bufferEnd + required) {
            this.growBuffer();
        }

    }

    // A negative length marks the end of the input.
    abstract void encode(byte[] data, int offset, int length);

    protected abstract boolean isAlphabetByte(byte value);

    int available() {
        return this.buffer != null ? this.bufferEnd - this.readPos : 0;
    }

    int read(byte[] b, int offset, int maxLen) {
        int read;
        if (this.buffer != null) {
            read = Math.min(this.available(), maxLen);
            System.arraycopy(this.buffer, this.readPos, b, offset, read);
            this.readPos += read;
            // Once every buffered byte has been read the buffer is released, and the next read
            // returns -1 if endOfStream is set, otherwise 0.
            if (this.readPos >= this.bufferEnd) {
                this.buffer = null;
            }

            return read;
        } else {
            return this.endOfStream ? -1 : 0;
        }
    }

    public byte[] encodeString(String data) {
        return this.processBytes(ByteUtils.toBytes(data));
    }

    protected int getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    public byte[] processBytes(byte[] data) {
        this.reset();
        if (data != null && data.length != 0) {
            this.encode(data, 0, data.length);
            this.encode(data, 0, -1);
            // reset leaves readPos at 0, so bufferEnd is exactly the number of bytes produced. If
            // encode wrote nothing, the buffer stays null and the returned array is empty.
            byte[] results = new byte[this.bufferEnd];
            this.read(results, 0, this.bufferEnd);
            return results;
        } else {
            return data;
        }
    }

    protected boolean containsEncodedData(byte[] octet) {
        if (octet == null) {
            return false;
        } else {
            for (byte b : octet) {
                // Returns true on the first byte that is either the pad value 61 or accepted by
                // isAlphabetByte. Null or empty input gives false.
                if (61 == b || this.isAlphabetByte(b)) {
                    return true;
                }
            }

            return false;
        }
    }
}
