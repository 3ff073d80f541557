/*
 * Read once per class by EntityMapping. The key column gets PRIMARY KEY, plus AUTOINCREMENT when
 * autoIncrement is true, and update matches rows on it.
 */
package org.orman.mapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field that is the table's primary key. An auto-increment key is left
 * out of inserts and gets the key that the database generated.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
	boolean autoIncrement() default false;
}
