/*
 * EntityMapping binds such a field as the other entity's key and reads it back with a query on
 * that key, whatever load says.
 */
package org.orman.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.orman.mapper.LoadingPolicy;

/**
 * A field holding another entity. Its column stores the other row's key, and
 * the other row is loaded with this one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OneToOne {
	LoadingPolicy load();
}
