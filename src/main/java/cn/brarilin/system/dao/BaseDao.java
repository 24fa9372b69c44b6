package cn.brarilin.system.dao;

import cn.brarilin.system.entity.BaseEntity;

/**
 * Writes entities to their tables, and reads or deletes rows of the DAO's own entity by ID.
 */
public interface BaseDao {

    /** Inserts each entity; one with a blank ID is first given a new one. */
    void save(BaseEntity... entities);

    /** Updates the row of each entity's ID with the entity's fields that are not null. */
    void update(BaseEntity... entities);

    /** Deletes the rows of the DAO's entity with these IDs. */
    void delete(String... ids);

    /** The DAO's entity with this ID, or null. */
    <T extends BaseEntity> T get(String id);

}
