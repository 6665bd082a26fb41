package com.ibm.bpe.api;

import com.ibm.bpe.framework.ApplicationClassLoaders;
import com.ibm.bpe.util.ExtendedSerializerDeserializer;
import com.ibm.bpe.util.SerializerDeserializer;
import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;
import com.ibm.wsspi.bo.BOCrossScopeCopy;
import com.ibm.wsspi.bo.BOSPI;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * <p>A wrapper for a response of a process activity or a message object
 * to a process activity.</p>
 * <p>The class is an internal class which should not be used
 * by clients.</p>
 * <p>The constructor of this class should not be called directly.
 * Instead you need to use the following methods of the process engine API:</p>
 * <ul>
 * <li/>If a message to a process activity is specified:
 * <ul>
 * <li/>Create a wrapper object for the message to be used with ProcessInitiate#createProcessInstance
 * <li/>Create a wrapper object for the message to be used with ProcessActivityDataAccess#createMessageWrapper
 * <li/>Update a wrapper object using ProcessActivityDataAccess#updateMessageWrapper
 * </ul>
 * <li/>If a process response is sent to a process activity
 * <ul>
 * <li/>Create a response wrapper object to be used with ProcessActivity#complete
 * </ul>
 * <li/>If a process response is received from the process engine:
 * <ul>
 * <li/>Create a response wrapper object to be used with ProcessInstanceDataAccess#getOutputMessage
 * <li/>Create a response wrapper object to be used with ProcessTemplateDataAccess#getInputMessage
 * <li/>Create a response wrapper object to be used with ProcessTemplateDataAccess#getOutputMessage
 * </ul>
 * <p/>
 *
 * @see BpeObjectFactory
 */
public final class ProcessResponseWrapper implements Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2004, 2009.\n\n";

  /**
   * Serialized form of the message, written by default serialization. getMessage decodes it lazily
   * and sets it to null once decoding succeeds.
   */
  private byte[] _buffer;

  private CustomClientSettings _settings;

  private String _applicationName;

  /**
   * Transient: writeObject moves the object into _buffer first, so after deserialization only
   * _buffer holds the message.
   */
  private transient Object _object;

  /**
   * Transient, so a wrapper read from a stream or built by fromByteArray has no source loader.
   * getMessage then skips the cross-scope copy until setApplicationName supplies one.
   */
  private transient ClassLoader _sourceClassLoader;

  /**
   * Constructs a new instance of ProcessResponseWrapper with an
   * empty object.
   * The constructor should not be called directly by a client to construct
   * an wrapper object placed afterwards into an attribute of a container
   * reference. Instead you need to call
   * ProcessInitiate#createProcessInstance, ProcessActivityDataAccess#createMessageWrapper,
   * ProcessTemplateDataAccess#getInputMessage or
   * ProcessTemplateDataAccess#getOutputMessage
   * to create a wrapper for input to or output of a process.
   *
   * @see BpeObjectFactory
   */
  public ProcessResponseWrapper(
  )
  {
    // All fields stay null, and getMessage then returns null.
    this(null, null, null);
  }

  /**
   * Constructs a new instance of ProcessResponseWrapper with the given
   * object and client ui settings.
   * The constructor should not be called directly by a client to construct
   * an wrapper object placed afterwards into an attribute of a container
   * reference. Instead you need to call
   * ProcessInitiate#createProcessInstance, ProcessActivityDataAccess#createMessageWrapper,
   * ProcessTemplateDataAccess#getInputMessage or
   * ProcessTemplateDataAccess#getOutputMessage
   * to create a wrapper for input to or output of a process.
   *
   * @param object wrapped object
   * @param settings client ui settings
   *
   * @see BpeObjectFactory
   */
  public ProcessResponseWrapper(
    Object object,
    CustomClientSettings settings
  )
  {
    this(object, settings, null);
  }

  /**
   * Internal constructor
   *
   * @param object
   * @param settings
   * @param applicationName
   */
  ProcessResponseWrapper(
    Object object,
    CustomClientSettings settings,
    String applicationName
  )
  {
    _object = object;
    _settings = settings;
    // Must be assigned before the privileged action below, which reads it to choose the loader.
    _applicationName = applicationName;
    // A loader is captured only for DataObject messages, because only those go through the
    // cross-scope copy in getMessage.
    if((object != null) && (object instanceof DataObject))
    {
      _sourceClassLoader = (ClassLoader)AccessController.doPrivileged(
        new PrivilegedAction()
        {
          public Object run()
          {
            // A non-empty name selects that application's loader; a null or empty name falls back
            // to the thread context loader.
            if((_applicationName != null) && (_applicationName.length() > 0))
            {
              return ApplicationClassLoaders.get(_applicationName);
            }
            else
            {
              return Thread.currentThread().getContextClassLoader();
            }
          }
        }
      );
    }
  }

  /**
   * Internal constructor
   *
   * @param buffer
   * @param settings
   */
  private ProcessResponseWrapper(
    byte[] buffer,
    CustomClientSettings settings
  )
  {
    // No object, name or source loader is set, so the first getMessage call decodes the bytes.
    _buffer = buffer;
    _settings = settings;
  }

  /**
   *  Convert a byte array to a ProcessResponseWrapper.
   */
  public static ProcessResponseWrapper fromByteArray(
    byte[] buffer,
    CustomClientSettings settings)
  {
    return new ProcessResponseWrapper(buffer, settings);
  }

  /**
   * Gets the response
   *
   * The method returns the process responsed deserialized from the unstructured
   * persistent representation of the process response.
   *
   * @return input or ouput message of an activity as a
   *         deserialized process response
   *
   * @throws ProcessException is thrown if the internal state of the object
   *         cannot be deserialized or copied
   */
  public Object getMessage()
    throws ProcessException
  {
    // Decode only once; later calls reuse _object.
    if((_object == null) && (_buffer != null))
    {
      boolean alContextSet = false;
      try
      {
        // The flagged decode runs first. Any failure falls back to a plain decode with the
        // application context set, which is unset again whether that decode succeeds or fails.
        try
        {
          // Try hidden class loading first
          _object = _serializer.deserialize(_buffer, true);
        }
        catch(Exception e)
        {
          // the hidden-classloading did not work, try to load the class with the default behaviour
          alContextSet = ProcessResponseWrapperALHelper.setALContext(_applicationName);
          _object = _serializer.deserialize(_buffer);
          ProcessResponseWrapperALHelper.unsetALContext(_applicationName, alContextSet);
        }
      }
      catch(Exception e)
      {
        // Undo the context even when the fallback decode throws. alContextSet is still false if
        // the context was never set.
        ProcessResponseWrapperALHelper.unsetALContext(_applicationName, alContextSet);

        if(e instanceof ProcessException)
        {
          Throwable t = ((ProcessException)e).getRootCause();
          if((t instanceof ClassNotFoundException) && TraceLog.isTracing)
          {
            TraceLog.trace(TraceLogger.TYPE_EVENT, "Class not found in " + Thread.currentThread().getContextClassLoader());
            TraceLog.trace(TraceLogger.TYPE_EVENT, t);
          }
        }

        // A ProcessException passes through unchanged; anything else is wrapped in one.
        throw (e instanceof ProcessException) ? (ProcessException)e : new ProcessException(e);
      }
      // Reached only after a successful decode, so a failed call keeps the bytes for a retry.
      _buffer = null;
    }

    // Without a source loader the origin scope is unknown, and the object is returned as is.
    if (
      (_object != null) &&
      (_object instanceof DataObject) &&
      (_sourceClassLoader != null)
    )
    {
      Type objectType = ((DataObject)_object).getType();
      // A copy is made only when the object's BO version differs from the caller's; equal versions
      // return the object unchanged.
      String objectVersion = getBOSPI().getBOVersion(objectType);
      String callerVersion = getBOSPI().getBOVersion();

      // check if BO version of data object and version of local jar-file (Caller)
      // differs and copy only in this case
      if (!objectVersion.equals(callerVersion))
      {
        boolean alContextSet = false;
        try
        {
          alContextSet = ProcessResponseWrapperALHelper.setALContext(_applicationName);

          // Read after the context is set above, so the target loader reflects the application
          // context.
          final ClassLoader callerLoader =
            (ClassLoader)AccessController.doPrivileged
            (
              new PrivilegedAction()
              {
                public Object run()
                {
                  return Thread.currentThread().getContextClassLoader();
                }
              }
            );

          // copy types: 2 = BOE2BOE, 3 = BOE2BOX, 4 = BOX2BOE
          int type = 2;
          // Any version other than "SDOE" or "SDOX" keeps copy type 2.
          if ("SDOE".equals(objectVersion))
          {
             type = 3;
          }
          else if ("SDOX".equals(objectVersion))
          {
            type = 4;
          }

          if (TraceLog.isTracing)
          {
             String typeString = null;
             if (type == 3)
             {
               typeString = "BOE2BOX";
             }
             else if (type == 4)
             {
               typeString = "BOX2BOE";
             }
             else
             {
               typeString = "BOE2BOE";
             }
             TraceLog.trace(TraceLogger.TYPE_EVENT, "Object is copied using copy type: " + type + " (" + typeString + ")");
             TraceLog.trace(TraceLogger.TYPE_EVENT, "Source class loader: " + _sourceClassLoader.toString());
             TraceLog.trace(TraceLogger.TYPE_EVENT, "Source BO version  : " + objectVersion);
             TraceLog.trace(TraceLogger.TYPE_EVENT, "Destination class loader: " + callerLoader.toString());
             TraceLog.trace(TraceLogger.TYPE_EVENT, "Caller BO version  : " + callerVersion);
          }

          try
          {
            // If the copy throws, neither _object nor _sourceClassLoader is changed.
            _object = getBOCrossScopeCopy().copy((DataObject)_object, _sourceClassLoader, callerLoader, type);
            if (TraceLog.isTracing)
            {
              TraceLog.trace(TraceLogger.TYPE_EVENT, "BO version after copy : " + ((DataObject)_object).getType());
            }

          }
          catch(IOException e)
          {
            if (TraceLog.isTracing)
            {
              TraceLog.trace(TraceLogger.TYPE_EVENT, e);
            }

            throw new ProcessException(e);
          }

          // remember to update the source classloader for the next copy
          _sourceClassLoader = callerLoader;

        }
        finally
        {
          // Runs on success and on copy failure alike.
          ProcessResponseWrapperALHelper.unsetALContext(_applicationName, alContextSet);
        }
      }
    }

    return _object;
  }

  /**
   * Gets the client ui settings
   *
   * @return client ui settings
   */
  public CustomClientSettings getClientUISettings(
  )
  {
    return _settings;
  }

  /**
   * The method creates a persistent, the serialized representation of the
   * object which is an instance of a business object class or perhaps an instance of
   * a user-defined container class which eventually wraps business objects.
   *
   * @param object
   * @param classLoader
   * @return seriazlized byte
   * @throws ProcessException if thrown from internal methods
   */
  private static byte[] serializeInternal(
    final Object object,
    final ClassLoader classLoader
  ) throws ProcessException
  {
    // Temporarily makes classLoader the thread context loader so serialization resolves classes in
    // the source scope. A null classLoader leaves the context loader untouched and skips the
    // restore.
    ClassLoader prevLoader = null;

    try
    {
      prevLoader =
        (ClassLoader)AccessController.doPrivileged
        (
          new PrivilegedAction()
          {
            public Object run()
            {
              if (classLoader != null)
              {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();

                Thread.currentThread().setContextClassLoader(classLoader);

                return loader;
              }
              else
              {
                return null;
              }
            }
          }
        );

      return _serializer.serialize(object);
    }
    finally
    {
      // Restores the previous loader even if serialize throws.
      if (prevLoader != null)
      {
        final ClassLoader restoreLoader = prevLoader;

        AccessController.doPrivileged
        (
          new PrivilegedAction()
          {
            public Object run()
            {
              Thread.currentThread().setContextClassLoader(restoreLoader);

              return null;
            }
          }
        );
      }
    }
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
      // this wrapper holds only bytes, and the next getMessage decodes again.
      if(_object != null)
      {
        _buffer = serializeInternal(_object, _sourceClassLoader);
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
   * Set the application name of the wrapper.
   *
   * @param applicationName
   */
  void setApplicationName(
    String applicationName
  )
  {
    // Unlike the constructor, this sets a source loader whatever the message type. That lets a
    // wrapper built from bytes take part in the cross-scope copy after decoding.
    _applicationName = applicationName;

    // Update the source class loader
    _sourceClassLoader = (ClassLoader)AccessController.doPrivileged(
      new PrivilegedAction()
      {
        public Object run()
        {
          if((_applicationName != null) && (_applicationName.length() > 0))
          {
            return ApplicationClassLoaders.get(_applicationName);
          }
          else
          {
            return Thread.currentThread().getContextClassLoader();
          }
        }
      }
    );
  }

  /**
   * Resets the application name to null.
   */
  void resetApplicationName()
  {
    // Only the name is cleared; _sourceClassLoader keeps the loader chosen earlier.
    _applicationName = null;
  }

  /**
   * Returns the BOSPI instance for this application client.
   * @return BOSPI instance
   */
  private static synchronized BOSPI getBOSPI()
  {
    // Cached on first use under the class lock. Every read goes through this method.
    if (_bospi == null)
    {
      _bospi = (BOSPI)AccessController.doPrivileged
      (
        new PrivilegedAction()
        {
          public Object run()
          {
            return BOSPI.INSTANCE;
          }
        }
      );
    }
    return _bospi;
  }

  /**
   * Returns the BOCrossScopeCopy instance for this application client.
   * @return BOCrossScopeCopy instance
   */
  private static synchronized BOCrossScopeCopy getBOCrossScopeCopy()
  {
    if (_boCrossScopeCopy == null)
    {
      _boCrossScopeCopy = (BOCrossScopeCopy)AccessController.doPrivileged
      (
        new PrivilegedAction()
        {
                    public Object run()
                    {
                    return BOCrossScopeCopy.INSTANCE;
                 }
        }
      );
    }
    return _boCrossScopeCopy;
  }

  /**
   * Shared by all instances and set only by the synchronized getters above.
   */
  private static BOSPI _bospi = null;
  private static BOCrossScopeCopy _boCrossScopeCopy = null;

  /**
   * A single serializer shared by all instances of this class.
   */
  private static final SerializerDeserializer _serializer = new ExtendedSerializerDeserializer();

  /**
   * Basic "serialVersionUID" for ensuring binary compatibility over future
   * versions of this class.
   */
  private static final long serialVersionUID = 1L;

} // ProcessResponseWrapper
