// Stand-in for the platform's attachment service: logs each link of attachments to a row instead of storing it.
package cn.brarilin.stubs;

import cn.brarilin.system.service.AppendixService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link AppendixService} that writes every link it is asked to make to the log.
 */
public class LoggingAppendixService implements AppendixService {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingAppendixService.class);

    @Override
    public void updateRelations(String[] appendixIds, String tableName, String businessKey) {
        LOG.info("APPENDIX {} linked to {} {}", Arrays.toString(appendixIds), tableName, businessKey);
    }

}
