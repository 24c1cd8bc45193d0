/*
 * An OutputStream that discards every byte and only adds its size to the public count.
 * ProtobufWriter uses it to measure a nested message before writing that message's length.
 */
package protobuf.encoding;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long count;

    @Override
    public void write(int b) {
        this.count++;
    }

    @Override
    public void write(byte[] b) {
        this.count += (long) b.length;
    }

    @Override // java.io.OutputStream
    public void write(byte[] b, int off, int len) {
        // Rejects bad ranges the way OutputStream's contract requires. The off + len < 0 test
        // catches int overflow.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += (long) len;
    }
}
