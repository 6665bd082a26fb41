package com.ibm.bpc.clientcore.util;

import com.ibm.bpe.client.BPCClientTrace;
import com.ibm.bpe.util.Assert;
import com.ibm.bpe.util.TraceLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Convenience class to generate a map from the constants static fields at runtime
 * 
 *
 */
public class FieldMapCreator {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Software Inc. 2005, 2009.\n\n";
	
	/**
	 * Fill a map directly with fields from another class. Keys will be created from all
	 * fields in the given class that are initialized with an integer value and have been declared 
	 * public static and final. The map will look like this:
	 *   key:	    	 value: 
	 *	 field value -> keyPrefix+field name (with '_' replaces by '.')
	 * 
	 * @param keyClass the class which fields shall be used as keys for the map
	 * @param fieldPrefix only fields which names start with this prefix will be used
	 * @param keyPrefix all keys will be prefixed with this string
	 * @return a map that contains the keys of all fields that are initialized with an integer value and have been declared 
	 * public static and final.
	 */
	public static HashMap<Integer,String> createKeyMap(Class keyClass, String fieldPrefix, String keyPrefix) {	
		
		if (BPCClientTrace.isTracing) {
			BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "Entry createKeyMap for " + keyClass.getName() + ", " + fieldPrefix + ", " + keyPrefix);
		}
		
		// Stays empty when no field matches.
		HashMap<Integer,String> errorMap = new HashMap<Integer,String>();
		// use reflection to generate a map (Integer,String) for the public fields of keyClass
		// only fields initialized with an Integer value will be used
		Field[] fields = keyClass.getFields();
		for (int i = 0; i < fields.length; i++) {
			int mod = fields[i].getModifiers();
			// getFields returns only public fields, inherited ones included; the name must also
			// start with fieldPrefix.
			if ( fields[i].getName().startsWith(fieldPrefix) && Modifier.isStatic(mod) && Modifier.isFinal(mod) && Modifier.isPublic(mod) ) {
				try {
					// Only primitive int fields qualify; Integer, long and other types are
					// skipped.
					if (fields[i].getType().equals(Integer.TYPE)) {
						// Example: keyPrefix "msg." and field ERR_A = 5 give 5 -> "msg.ERR.A".
						// When two fields share a value, the one put later wins, and getFields
						// order is not fixed.
						errorMap.put(new Integer(fields[i].getInt(keyClass)), keyPrefix + (fields[i].getName()).replace('_','.'));
						if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, ">>> added " + new Integer(fields[i].getInt(keyClass)) + ", " + errorMap.get(new Integer(fields[i].getInt(keyClass)))); }
					} else {
						// Trace only; the lookup uses the field's value as a key.
						if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, ">>> Field " + fields[i].getName() + " not added. Type is " + fields[i].getType() + ". Value " + errorMap.get(fields[i].get(keyClass))); }
					}
				} catch (IllegalAccessException e) {
					// An access failure is reported through the assertion, not thrown; that field
					// is left out.
					Assert.assertion(false, "IllegalAccess on Field array");
				}
			}
		}

		return errorMap;
	}

}
