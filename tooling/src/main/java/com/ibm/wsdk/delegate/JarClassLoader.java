/*
 * Loads classes and resources from a list of already opened jar files, and falls back to the URL
 * list for classes. Construction makes the loader the current thread's context loader and rewrites
 * java.class.path. findClass first checks a per-name cache, then reads the class bytes into a
 * shared buffer through getClassFromJars. It then defines the class from that buffer, so the read
 * and the define must follow each other with no other read in between.
 */
package com.ibm.wsdk.delegate;

public class JarClassLoader extends java.net.URLClassLoader {
    /**
     * Holds classes already defined here, keyed by binary name, because the JVM rejects defining
     * the same name twice in one loader.
     */
    private java.util.Hashtable savedClasses = new java.util.Hashtable();
    private java.util.Vector jarFiles = new java.util.Vector();
    /**
     * Reused read buffer that only grows. Its contents are valid only up to the length that
     * getClassFromJars returns.
     */
    private byte[] buffer = new byte[65000];

    public JarClassLoader(java.net.URL[] urlList, String classPath, java.util.Vector jarFileList) {
    	super(urlList);
    	
    	Thread.currentThread().setContextClassLoader(this);
    	System.setProperty("java.class.path", classPath);   	
    	jarFiles = jarFileList;
    }

    /**
     * Maps a.b.C to the entry a/b/C.class and reads it from the first jar in list order that has
     * it. Returns the byte count, where 0 means no jar had the entry or every read failed.
     */
    private int getClassFromJars(String className) {
        className = className.replace('.', '/');
        className += ".class";
        int offs = 0;

        for (int index = 0; index < jarFiles.size(); index++) {
            java.util.jar.JarFile jar = (java.util.jar.JarFile) jarFiles.elementAt(index);
            java.util.jar.JarEntry entry = jar.getJarEntry(className);

            if (entry != null) {
                // A 70000-byte entry grows the buffer to 70001 bytes. The spare byte lets the next
                // read report end of stream instead of filling the buffer and forcing a doubling.
                // An unknown size (-1) skips this step and relies on the doubling instead.
                if (buffer.length < entry.getSize()) {
                    buffer = new byte[(int) (entry.getSize()) + 1];
                }

                java.io.InputStream inputStream = null;
                try {
                    inputStream = jar.getInputStream(entry);
                    int blockSize = inputStream.read(buffer, offs, buffer.length - offs);

                    while (blockSize != -1) {
                        offs += blockSize;
                        if (offs == buffer.length) {
                            byte[] larger = new byte[buffer.length * 2];
                            System.arraycopy(buffer, 0, larger, 0, offs);
                            buffer = larger;
                        }
                        blockSize = inputStream.read(buffer, offs, buffer.length - offs);
                    }
                    return offs;                 
                } catch (Exception exc) {
                    exc.printStackTrace();
                    // Reset so a failed partial read is not counted, and the next jar holding the
                    // entry is tried.
                    offs = 0;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (java.io.IOException ignored) {
                        }
                    }
                }
            }
        }
        return offs;     
    }

    public java.io.InputStream getResourceAsStream(String name) {
	
    	java.io.InputStream inputStream = null;
        
    	// Looks only in the jar list. A name found in no jar gives null, and so does a failed
    	// open, since the loop stops at the first matching entry either way.
    	for (int index = 0; index < jarFiles.size(); index++) {
            java.util.jar.JarFile jar = (java.util.jar.JarFile) jarFiles.elementAt(index);
            java.util.jar.JarEntry entry = jar.getJarEntry(name);
            
            if (entry != null){
            	try {
	                inputStream = jar.getInputStream(entry);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                break;
            }
           
    	}     	
        return inputStream;        
    }
    
    protected Class findClass(String className) throws ClassNotFoundException {
        Class resultClass = (Class) savedClasses.get(className);

        if (resultClass != null) {
            return resultClass;
        } else {
            int length = getClassFromJars(className);

            // Zero bytes sends the lookup to the URLClassLoader search over the URL list.
            if (length == 0) {
                resultClass = super.findClass(className);

                if (resultClass == null) {
                    throw new ClassNotFoundException();
                }

                return resultClass;
            }
            resultClass = defineClass(className, buffer, 0, length);

            if (resultClass == null) {
                throw new ClassFormatError();
            }

            // Only classes defined from the jar bytes are cached here; classes found through the
            // fallback are not.
            savedClasses.put(className, resultClass);
            return resultClass;
        }
    }
}
