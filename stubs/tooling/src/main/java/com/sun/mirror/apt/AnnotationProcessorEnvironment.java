/* Stand-in for the annotation-processing environment of the apt tool (com.sun.mirror.apt), which
   only old JDKs shipped: the emitter only hands it on to wsgen. */
package com.sun.mirror.apt;

public interface AnnotationProcessorEnvironment {
}
