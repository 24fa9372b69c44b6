package cn.brarilin.system.service;

/**
 * Links uploaded attachments to a business row. Only the older, not started copy of the module
 * ({@code cn.brarilin.activiti}) uses it, and there is no attachment table, so nothing implements it.
 */
public interface AppendixService {

    void updateRelations(String[] appendixIds, String tableName, String businessKey);

}
