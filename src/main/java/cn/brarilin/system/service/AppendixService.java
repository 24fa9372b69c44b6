package cn.brarilin.system.service;

/**
 * Links uploaded attachments to a business row (the platform's attachment service; here the
 * stand-in of stubs/).
 */
public interface AppendixService {

    void updateRelations(String[] appendixIds, String tableName, String businessKey);

}
