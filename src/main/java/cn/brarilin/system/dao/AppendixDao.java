package cn.brarilin.system.dao;

/**
 * Storage of the links between attachments and business rows. Only the older, not started copy
 * of the module ({@code cn.brarilin.activiti}) uses it, and there is no attachment table, so
 * nothing implements it.
 */
public interface AppendixDao {

    void updateRelations(String[] appendixIds, String tableName, String businessId);

}
