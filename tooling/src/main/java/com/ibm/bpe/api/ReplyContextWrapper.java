package com.ibm.bpe.api;

import com.ibm.bpe.util.ExtendedSerializerDeserializer;
import com.ibm.bpe.util.SerializerDeserializer;
import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>A wrapper for a callable object to allow to pass stub information
 *    to the process engine in the form of application level serializable business objects.</p>
 * <p>The class is an internal class which should not be used
 *    by clients.</p>
 * <p>The constructor of this class should not be called directly by a client to construct
 * an wrapper object placed afterwards into an attribute of a container
 * reference. Instead you need to call
 *  BeanStubFactory.callback, BeanStubFactory.faultCallback, BeanStubFactory.compensationReply,
 *  MappingStubFactory.callback, MappingStubFactory.faultCallback or MappingStubFactory.compensationReply
 *  to create a wrapper for the callable object in order to get input for
 *  ProcessActivity.correlate and ProcessActivity.complete.</p>
 */
public final class ReplyContextWrapper implements Serializable, Cloneable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2008.\n\n";

  /**
   * Constructs an instance of ReplyContextWrapper with empty internal object.
   */
  public ReplyContextWrapper()
  {
    // An empty wrapper: getObject returns null and clone yields another empty wrapper.
    _object = null;
    _buffer = null;
  }

  /**
   * Constructs an instance of ReplyContextWrapper.
   *
   * @param context
   */
  public ReplyContextWrapper(
    ReplyContext context
  )
  {
    // Each constructor sets at most one of _object and _buffer. getObject and writeObject keep it
    // that way by clearing the other, so clone can test them in turn.
    _object = context;
  }

  /**
   * Constructs an instance of ReplyContextWrapper.
   *
   * @param buffer byte[]
   */
  public ReplyContextWrapper(
    byte[] buffer
  )
  {
    // The array is kept by reference, so later changes by the caller show through until it is
    // decoded.
    _buffer = buffer;
  }

  /**
   *  Convert a byte array to a ReplyContextWrapper.
   */
  public static ReplyContextWrapper fromByteArray(
    byte[] buffer)
  {
    return new ReplyContextWrapper(buffer);
  }

  /**
   * Gets the contained object
   *
   * The method returned the serializable object
   * deserialized from the unstructured
   * persistent representation of the object.
   *
   * @return input to an activity
   *
   * @throws ProcessException is thrown if the internal state of the object
   *         cannot be deserialized
   */
  public ReplyContext getObject()
    throws ProcessException
  {
    if((_object == null) && (_buffer != null))
    {
      try
      {
        // Bytes that decode to something other than a ReplyContext raise ClassCastException here,
        // which the catch below does not handle.
        _object = (ReplyContext)_serializer.deserialize(_buffer);
      }
      catch(ProcessException e)
      {
        Throwable t = e.getRootCause();
        if((t instanceof ClassNotFoundException) && TraceLog.isTracing)
        {
          TraceLog.trace(TraceLogger.TYPE_EVENT, "Class not found in " + Thread.currentThread().getContextClassLoader());
          TraceLog.trace(TraceLogger.TYPE_EVENT, t);
        }

        // Rethrown unchanged; _buffer stays set so a later call can retry.
        throw e;
      }
      _buffer = null;
    }
    return _object;
  }

  /**
   * Serialize the internal object appropriately
   *
   * @param o
   * @throws IOException
   */
  private void writeObject(
    ObjectOutputStream o
  ) throws IOException
  {
    try
    {
      // _object is transient, so it is turned into _buffer before the default write. Afterwards
      // this wrapper holds only bytes.
      if(_object != null)
      {
        _buffer = _serializer.serialize(_object);
        _object = null;
      }
    }
    catch(ProcessException e)
    {
      if(TraceLog.isTracing)
      {
        TraceLog.trace(TraceLogger.TYPE_EVENT, e);
      }

      throw (IOException)e.getCause();
    }
    o.defaultWriteObject();
  }

  /**
   * Clones the ReplyContext
   *
   * @return ReplyContextWrapper clone
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    ReplyContextWrapper object = null;

    // Reflection is needed because Object.clone is protected. A Cloneable class without a public
    // clone() ends in CloneNotSupportedException.
    if((_object != null) && (_object instanceof Cloneable))
    {
      // ReplyContext is cloneable
      try
      {
        Method clone = _object.getClass().getMethod("clone", (Class[])null);
        object = new ReplyContextWrapper((ReplyContext)clone.invoke(_object, (Object[])null));
      }
      catch(NoSuchMethodException e)
      {
        throw new CloneNotSupportedException(e.getMessage());
      }
      catch(IllegalAccessException e)
      {
        throw new CloneNotSupportedException(e.getMessage());
      }
      catch(InvocationTargetException e)
      {
        throw new CloneNotSupportedException(e.getMessage());
      }
    }
    else if(_buffer != null)
    {
      // wrapper contains the serialized object
      byte[] buf = new byte[_buffer.length];

      // Copied so the clone and this wrapper never share one array.
      System.arraycopy(_buffer, 0, buf, 0, _buffer.length);

      object = new ReplyContextWrapper(buf);
    }
    else if(_object != null)
    {
      // ReplyContext not cloneable and not yet serialized (clone via serialization)
      try
      {
        // A serialize/deserialize round trip gives an independent copy of a context that cannot be
        // cloned directly.
        byte[] buf = _serializer.serialize(_object);
        Object o = _serializer.deserialize(buf);
        object = new ReplyContextWrapper((ReplyContext)o);
      }
      catch(ProcessException e)
      {
        throw new CloneNotSupportedException(e.getRootCause().getMessage());
      }
    }
    else
    {
      // empty reply context wrapper
      object =  new ReplyContextWrapper();
    }

    return object;
  }

  private transient ReplyContext _object;

  private byte[] _buffer;

  private static final SerializerDeserializer _serializer = new ExtendedSerializerDeserializer();

  /**
   * Basic "serialVersionUID" for ensuring binary compatibility over future
   * versions of this class.
   */
  private static final long serialVersionUID = 1L;

} // ReplyContextWrapper
