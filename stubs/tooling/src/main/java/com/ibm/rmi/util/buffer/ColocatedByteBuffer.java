/* Stand-in for the ORB's colocated byte buffer, which can't be had here: a growing byte buffer
   whose flushed bytes the reading side gets as a DataSource. */
package com.ibm.rmi.util.buffer;

import com.ibm.rmi.util.DataSource;

import java.io.ByteArrayOutputStream;

public class ColocatedByteBuffer {
    private final ByteArrayOutputStream flushed;
    private final ByteArrayOutputStream pending;

    public ColocatedByteBuffer(int size) {
        flushed = new ByteArrayOutputStream(size);
        pending = new ByteArrayOutputStream(size);
    }

    public void write(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
    }

    public int getWriteOffset() {
        return pending.size();
    }

    public synchronized void flush() {
        flushed.write(pending.toByteArray(), 0, pending.size());
        pending.reset();
    }

    /** Hands on what is still pending. */
    public void close() {
        flush();
    }

    public DataSource getDataSource() {
        return flushed::toByteArray;
    }
}
