/* Stand-in for the ORB's CDR output stream, which can't be had here: only the members the
   colocated output stream of tooling uses. Values are written with Java serialization into the
   stream's buffer; CDR marshalling itself is not stood in for. */
package com.ibm.rmi.iiop;

import com.ibm.rmi.util.buffer.ColocatedByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.InputStream;

public class CDROutputStream {
    protected final ORB orb;
    protected final int charEncoding;
    protected final int wcharEncoding;
    protected ColocatedByteBuffer byteBuf;
    protected int initialOffset = 0;
    protected byte giopMajor;
    protected byte giopMinor;
    protected short partnerMajor;
    protected short partnerMinor;

    public CDROutputStream(ORB orb, int charEncoding, int wcharEncoding) {
        this.orb = orb;
        this.charEncoding = charEncoding;
        this.wcharEncoding = wcharEncoding;
    }

    public void setGIOPVersions(byte major, byte minor, short partnerMajor, short partnerMinor,
            byte partnerExtended, byte headerVersion, boolean fragmenting) {
        this.giopMajor = major;
        this.giopMinor = minor;
        this.partnerMajor = partnerMajor;
        this.partnerMinor = partnerMinor;
    }

    protected void allocateBuffer() {
        this.byteBuf = new ColocatedByteBuffer(1024);
    }

    /** Hands the written bytes on; called by close. */
    protected void sendFragment() {
        this.byteBuf.flush();
    }

    public void write_value(Serializable value) {
        if (byteBuf == null) {
            allocateBuffer();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new MARSHAL(e.toString(), 0, CompletionStatus.COMPLETED_NO);
        }
        byteBuf.write(bytes.toByteArray());
    }

    public void close() {
        if (byteBuf != null && byteBuf.getWriteOffset() > 0) {
            sendFragment();
        }
    }

    public InputStream create_input_stream() {
        throw new NO_IMPLEMENT("CDR input is not stood in for");
    }
}
