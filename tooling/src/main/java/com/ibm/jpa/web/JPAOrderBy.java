/*
 * Declares a method annotation that records a property name and a sort direction, which defaults
 * to ascending.
 */
package com.ibm.jpa.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention drops it at compile time, so reflection cannot read it.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD) 
public @interface JPAOrderBy {
	enum DIRECTION_TYPE {ASCENDING, DESCENDING};
	String property();
	DIRECTION_TYPE direction() default DIRECTION_TYPE.ASCENDING;
}
