/*
 * Keeps the registered entity classes and the database in static fields. registerDatabase must run
 * before start and before any Model call, since both lock on that database object. Entities
 * registered after start get their tables only from a later start; a class registered twice has
 * its statements run twice.
 */
package org.orman.mapper;

import java.util.ArrayList;
import java.util.List;

import org.orman.dbms.Database;

/**
 * The process-wide mapping session: entities and the database are registered,
 * then start makes the tables after the configuration's creation policy.
 */
public class MappingSession {

	private static final MappingConfiguration configuration = new MappingConfiguration();
	private static final List<Class<?>> entities = new ArrayList<Class<?>>();
	private static volatile Database database;
	private static boolean started;

	public static MappingConfiguration getConfiguration() {
		return configuration;
	}

	public static synchronized void registerEntity(Class<?> type) {
		entities.add(type);
	}

	public static synchronized void registerDatabase(Database db) {
		database = db;
	}

	public static synchronized boolean isSessionStarted() {
		return started;
	}

	public static synchronized void start() {
		boolean keep = configuration.getCreationPolicy() == SchemaCreationPolicy.CREATE_IF_NOT_EXISTS;
		// Locks the same object as Model's calls, so no query runs between the statements that
		// remake a table.
		synchronized (database) {
			for (Class<?> type : entities) {
				for (String sql : EntityMapping.of(type).schema(keep)) {
					database.execute(sql, new Object[0]);
				}
			}
		}
		started = true;
	}

	static Database getDatabase() {
		return database;
	}
}
