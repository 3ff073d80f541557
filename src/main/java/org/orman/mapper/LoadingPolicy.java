/*
 * EntityMapping.read loads every one-to-one field at once, without consulting this value.
 */
package org.orman.mapper;

/**
 * When a related entity is loaded: EAGER loads it together with its owner.
 */
public enum LoadingPolicy {
	EAGER
}
