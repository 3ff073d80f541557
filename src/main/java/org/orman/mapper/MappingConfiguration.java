/*
 * Holds the schema creation policy, CREATE_IF_NOT_EXISTS by default; MappingSession.start reads
 * it, so a change counts only for a later start.
 */
package org.orman.mapper;

/**
 * Settings of the mapping session, read when it starts.
 */
public class MappingConfiguration {

	private SchemaCreationPolicy creationPolicy = SchemaCreationPolicy.CREATE_IF_NOT_EXISTS;

	public SchemaCreationPolicy getCreationPolicy() {
		return creationPolicy;
	}

	public void setCreationPolicy(SchemaCreationPolicy creationPolicy) {
		this.creationPolicy = creationPolicy;
	}
}
