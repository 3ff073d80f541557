/*
 * MappingSession.start keeps tables only for CREATE_IF_NOT_EXISTS; every other value drops them.
 */
package org.orman.mapper;

/**
 * What MappingSession.start does with the tables: CREATE drops them and makes
 * them anew, CREATE_IF_NOT_EXISTS keeps the ones that are there.
 */
public enum SchemaCreationPolicy {
	CREATE, CREATE_IF_NOT_EXISTS
}
