/*
 * Gives bean users the static translation cache.
 */
package cn.brarilin.system.service;

import cn.brarilin.system.common.CacheTranslate;

import org.springframework.stereotype.Service;

/**
 * {@link CommonService} handing on to {@link CacheTranslate}.
 */
@Service
public class CommonServiceImpl implements CommonService {

    @Override
    public String getTransValue(String type, String key) {
        // Arguments and the cache's answer, null included, pass through unchanged.
        return CacheTranslate.getTranslateCache(type, key);
    }

}
