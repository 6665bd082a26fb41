/*
 * Marshals CDR data for a colocated call into one fixed 16 KiB ColocatedByteBuffer, created in the
 * constructor, instead of allocating its own buffers. Each fragment send adds that fragment's
 * written bytes to initialOffset and flushes the colocated buffer. The first send also notifies
 * the optional FragmentObserver. The matching reader is a ColocatedInputStream built from this
 * stream. The buffer is closed on close() or when marshalling a value throws.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.ras.Trc;
import com.ibm.rmi.util.DataSource;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.buffer.ColocatedByteBuffer;

import java.io.Serializable;

import org.omg.CORBA.portable.InputStream;

public class ColocatedOutputStream extends CDROutputStream {
    private static final String CLASS = ColocatedOutputStream.class.getName();

    private static final long serialVersionUID = 0x01;

    private final FragmentObserver observer;

    private final ClassLoader readerClassLoader;

    private final ColocatedByteBuffer colocatedByteBuffer;

    private boolean firstFragment = true;

    /**
     * 16 * 1024 = 16384 bytes, the capacity handed to the colocated buffer.
     */
    private final int COLOCATED_BUFFER_SIZE = 16 * 1024;

    public ColocatedOutputStream(ORB orb, FragmentObserver observer, ClassLoader readerClassLoader) {
        super(orb,
                orb.getCharEncoding(), orb.getWCharEncoding());

        int partnerVersion = orb.getPartnerVersion();

        // The partner major and minor are unpacked from the single packed int the ORB reports.
        setGIOPVersions((byte) 1,
                orb.getMaxGIOPMinor(),
                PartnerVersionUtil.unpackMajor(partnerVersion),
                PartnerVersionUtil.unpackMinor(partnerVersion),
                orb.getPartnerExtended(),
                (byte) 2,
                true);
        this.colocatedByteBuffer = new ColocatedByteBuffer(COLOCATED_BUFFER_SIZE);
        this.observer = observer;
        this.readerClassLoader = readerClassLoader;
    }

    @Override
    public void close() {
        if (Trc.enabled()) {
            this.initialOffset += this.byteBuf.getWriteOffset();

            Trc.info("Colocated message written, ", Trc.str(this.initialOffset), " bytes on stream.", CLASS, "close:71");
        }

        this.colocatedByteBuffer.close();
        super.close();
    }

    @Override
    protected final void allocateBuffer() {
        // Hands back the same buffer instance on every call, so any reallocation reuses the one
        // colocated buffer rather than creating another.
        this.byteBuf = this.colocatedByteBuffer;
    }

    @Override
    protected void sendFragment() {
        // The total must be updated from the current write offset before the flush.
        this.initialOffset += this.byteBuf.getWriteOffset();
        this.colocatedByteBuffer.flush();

        // The flag makes the observer fire at most once per stream, on the first fragment only.
        if (this.firstFragment) {
            Trc.info(CLASS, "The FIRST fragment had been written");
            this.firstFragment = false;

            // With no observer, only the trace line is written.
            if (null != this.observer) {
                this.observer.firstFragmentSent();
            }
        }
    }

    /**
     * Writes the value; if marshalling fails, the colocated buffer is flushed
     * and closed and the exception is propagated.
     * 
     * @param value
     *                  The object to write
     */

    @Override
    public void write_value(Serializable value) {
        try {
            super.write_value(value);
        } catch (RuntimeException e) {
            // In this case we flush and close, then pass the exception on.
            this.colocatedByteBuffer.flush();
            this.colocatedByteBuffer.close();
            throw e;
        }
    }

    DataSource getDataSource() {
        return this.colocatedByteBuffer.getDataSource();
    }

    ClassLoader getReaderClassLoader() {
        return readerClassLoader;
    }

    // need to override this because the ColocatedInputStream should get created
    @Override
    public InputStream create_input_stream() {
        // The reader gets this stream, whose package-private getDataSource and
        // getReaderClassLoader expose the shared buffer's data and the reader's class loader.
        return new ColocatedInputStream(this);
    }
}
