package com.ibm.wps.pb.wire;

import com.ibm.wps.pb.property.Parameter;
import com.ibm.wps.pb.property.Property;

import java.io.Serializable;

/**
 * Because this extends Serializable, implementations must keep only serializable (or transient)
 * fields, or writing a wire out fails with NotSerializableException. As documented below, the wire
 * type decides which getter pair holds the endpoints: type 0 (action) uses the parameters and type
 * 1 (property) uses the properties, with the other pair returning null.
 */
public interface Wire extends Serializable
{
   /**
    * Interface fields are implicitly public static final, so this compile-time constant is copied
    * into classes that read it, and a changed text reaches them only once they are recompiled.
    */
   public static final String COPYRIGHT = 
		  "Licensed Materials - Property of Examplesoft, 5724-E76, 5655-R17, and 5655-M44, (C) " +
   "Copyright Examplesoft Ltd. 2001, 2009 - All Rights reserved. US Government Users Restricted Rights " +
   "- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
   "Examplesoft Ltd.";
   
   /**
    * Identifier for Prop wire
    */
   int PROPERTY_TO_PROPERTY_WIRE = 1;
   /**
    * Identifier for Action wire
    */
   int PROPERTY_TO_ACTION_WIRE = 0;

   /**
    * Returns the internal identifier.
    *
    * @return    the identifier
    */
   public Object getIdentifier ();

   /**
    * Gets the wire type.
    *
    * @return    the wire type (Wire.PROPERTY_TO_PROPERTY_WIRE or
    * Wire.PROPERTY_TO_ACTION_WIRE)
    */
   public int getWireType();

   /**
    * Returns the source page identifier.
    *
    * @return    the page identifier
    */
   public Object getSourcePageId();

   /**
    * Returns the target page identifier.
    *
    * @return    the page identifier
    */
   public Object getTargetPageId();

   /**
    * Returns the source portlet identifier.
    *
    * @return    the portlet identifier
    */
   public Object getSourcePortletId();

   /**
    * Returns the target portlet identifier.
    *
    * @return    the portlet identifier
    */
   public Object getTargetPortletId();

   /**
    * Gets the parameter used as source for this wire.  
    * Returns <code>null</code> if this is not an Action Wire.
    *
    * @return    the source parameter
    */
   public Parameter getSourceParameter();

   /**
    * Gets the parameter used as target for this wire.  
    * Returns <code>null</code> if this is not an Action Wire.
    *
    * @return    the target parameter
    */
   public Parameter getTargetParameter();

   /**
    * Gets the <code>Property</code> used as source for this wire. 
    * Returns <code>null</code> if this is not a Property Wire.
    *
    * @return    the source property
    */
   public Property getSourceProperty();

   /**
    * Gets the <code>Property</code> used as target for this wire. 
    * Returns <code>null</code> if this is not a Property Wire.
    *
    * @return    the target property
    */
   public Property getTargetProperty();

   /**
    * Gets the description of the wire.
    *
    * @return    the description
    */
   public String getDescription();

   /**
    * Gets the wire's index within its Portlet.
    *
    * @return    the wire index
    */
   public int getIndex();

   /**
    * Returns whether the wire should cause an immediate page switch to 
    * the target portlet's page, or whether it should be invoked at the 
    * next render instead.
    *
    * @return    boolean immediate page switch setting
    */
   public boolean isImmediatePageSwitch();
   
   /**
    * Returns the scope (user id) for this object
    * 
    * @return the object scope
    */
	public Object getUserId();
}
