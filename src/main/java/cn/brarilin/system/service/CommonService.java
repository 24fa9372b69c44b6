package cn.brarilin.system.service;

/**
 * Translations of codes into text, as {@link cn.brarilin.system.common.CacheTranslate} defines
 * them.
 */
public interface CommonService {

    String getTransValue(String type, String key);

}
