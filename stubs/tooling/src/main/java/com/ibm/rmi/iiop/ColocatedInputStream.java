/* Stand-in for the ORB's colocated input stream, which can't be had here: it reads back the values
   a ColocatedOutputStream wrote (read_value, through the thread's context class loader); the CDR reads of
   single types are not stood in for and throw NO_IMPLEMENT. */
package com.ibm.rmi.iiop;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;

/**
 * Reads back Java-serialized values from the flushed bytes of the CDROutputStream it wraps. The
 * first read_value takes a copy of those bytes and opens one ObjectInputStream over it, and each
 * later call reads the next object from that same copy, so bytes flushed afterwards are not seen.
 * Stream and class-lookup failures come out as MARSHAL.
 */
public class ColocatedInputStream extends org.omg.CORBA_2_3.portable.InputStream {
    private final CDROutputStream source;
    private ObjectInputStream in;

    public ColocatedInputStream(CDROutputStream source) {
        this.source = source;
    }

    @Override
    public Serializable read_value() {
        try {
            if (in == null) {
                final ClassLoader loader = Thread.currentThread().getContextClassLoader();
                in = new ObjectInputStream(new ByteArrayInputStream(source.byteBuf.getDataSource().getBytes())) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        return loader == null ? super.resolveClass(desc) : Class.forName(desc.getName(), false, loader);
                    }
                };
            }
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new MARSHAL(e.toString(), 0, CompletionStatus.COMPLETED_NO);
        }
    }

    private static NO_IMPLEMENT cdr() {
        return new NO_IMPLEMENT("CDR reads are not stood in for");
    }

    public boolean read_boolean() { throw cdr(); }
    public char read_char() { throw cdr(); }
    public char read_wchar() { throw cdr(); }
    public byte read_octet() { throw cdr(); }
    public short read_short() { throw cdr(); }
    public short read_ushort() { throw cdr(); }
    public int read_long() { throw cdr(); }
    public int read_ulong() { throw cdr(); }
    public long read_longlong() { throw cdr(); }
    public long read_ulonglong() { throw cdr(); }
    public float read_float() { throw cdr(); }
    public double read_double() { throw cdr(); }
    public String read_string() { throw cdr(); }
    public String read_wstring() { throw cdr(); }
    public void read_boolean_array(boolean[] v, int off, int len) { throw cdr(); }
    public void read_char_array(char[] v, int off, int len) { throw cdr(); }
    public void read_wchar_array(char[] v, int off, int len) { throw cdr(); }
    public void read_octet_array(byte[] v, int off, int len) { throw cdr(); }
    public void read_short_array(short[] v, int off, int len) { throw cdr(); }
    public void read_ushort_array(short[] v, int off, int len) { throw cdr(); }
    public void read_long_array(int[] v, int off, int len) { throw cdr(); }
    public void read_ulong_array(int[] v, int off, int len) { throw cdr(); }
    public void read_longlong_array(long[] v, int off, int len) { throw cdr(); }
    public void read_ulonglong_array(long[] v, int off, int len) { throw cdr(); }
    public void read_float_array(float[] v, int off, int len) { throw cdr(); }
    public void read_double_array(double[] v, int off, int len) { throw cdr(); }
    public org.omg.CORBA.Object read_Object() { throw cdr(); }
    public TypeCode read_TypeCode() { throw cdr(); }
    public Any read_any() { throw cdr(); }
}
