/*
 * Holds entities, keyed by URI for lookup, and finds them by keyword.
 */
package jp.ac.tordedor.ec.entity;

public interface EntityContainer {
	Entity[] getEntities();

	void addEntity(Entity entity);

	void removeEntity(Entity entity);

	Entity getEntity(String uri);

	Entity[] searchEntities(String keyword);
}
