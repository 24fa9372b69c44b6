package cn.brarilin.workflow.common.dependentservice;

import cn.brarilin.workflow.common.render.ResultForJson;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * <b>Project name: demo-cn-parent</b><br>
 * <b>Class name: QueryMyToDoBusinessTypeListDataFillService</b><br>
 * <b>Description of Class:</b>
 * <p>
 * 查询我的待办列表接口组装数据的服务接口
 * </p>
 * <p>
 * 这个实现以适配器形式依赖其他组件的接口
 * </p>
 */
public interface QueryMyToDoBusinessTypeListDataFillService {

    /**
     * 
     * <b>name of method:填充待办列表</b><br>
     * <b>Description of method:</b>
     * <p>
     * 待办列表需要带出具体业务信息，由具体业务组件去填充
     * </p>
     * <p>
     * 这个方法各个组件是非必须实现的！！！
     * </p>
     * <b>Return value type:void</b><br>
     * 
     * 
     * @param request
     * @param businessTasks 是一个ResultForJson类型，data中包含三个属性 taskList为具体的待办任务列表集合
     *                      pager为类目管理信息，比如总页数，总索引等，business为资源此外还可添加其他信息
     *                      所以此方法需要业务组件具体实现填充，其中taskList、pager为必须属性
     *                      若无次信息业务页面列表加载将异常
     */
    void fillData(HttpServletRequest request, ResultForJson businessTasks);
}
