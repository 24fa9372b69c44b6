package cn.brarilin.system.common;

/**
 * Data source routing state. This deployment runs on one data source, so the name of the
 * Activiti data source to switch to is always empty.
 */
public class DBContextHolder {

    private static boolean forWorkflow;
    private static WorkFlowJdbcDao workFlowJdbcDao;

    public static String getActName() {
        return "";
    }

    public static void setForWorkflow(boolean forWorkflow) {
        DBContextHolder.forWorkflow = forWorkflow;
    }

    public static void setWorkFlowJdbcDao(WorkFlowJdbcDao workFlowJdbcDao) {
        DBContextHolder.workFlowJdbcDao = workFlowJdbcDao;
    }

}
