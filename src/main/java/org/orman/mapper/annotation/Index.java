/*
 * Read by EntityMapping.schema, which adds CREATE INDEX IF NOT EXISTS named after the table and
 * the column.
 */
package org.orman.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field whose column gets an index when the table is made.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
	boolean unique() default false;
}
