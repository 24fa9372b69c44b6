package cn.brarilin.workflow.common.dependentservice;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * <b>Project name: demo-cn-parent</b><br>
 * <b>Class name: UserAndOrgDependentService</b><br>
 * <b>Description of Class:</b>
 * <p>
 * BPM工作流引擎运行时需要从session中拿到当前人ID，以及当前人机构ID，用以做业务权限的隔离
 * </p>
 * <p>
 * 这个实现以适配器形式依赖于组件外部
 * </p>
 * <p>
 * 如果使用了分级权限管理，那么此接口必须需要实现，否则对于不同的机构来讲是可以相互查询到的。
 * </p>
 * <p>
 * 如果未使用分级权限管理，那么可以不需实现这个接口
 * </p>
 */
public interface UserAndOrgDependentService {

    /**
     * 
     * <b>name of method:getCurrentUserId</b><br>
     * <b>Description of method:</b>
     * <p>
     * 根据request获取当前用户Id，实现本接口的第一个方法。
     * </p>
     * <b>Return value type:String</b><br>
     * 
     * @param request
     * @return 如果未找到当前人，那么需要返回一个默认人，比如可以返回：系统用户=1
     */
    String getCurrentUserId(HttpServletRequest request);

    /**
     * 
     * <b>name of method:getCurrentOrgId</b><br>
     * <b>Description of method:</b>
     * <p>
     * 获取当前组织机构id；
     * </p>
     * <b>Return value type:String</b><br>
     * 
     * @param request
     */
    String getCurrentOrgId(HttpServletRequest request);

    /**
     * 
     * <b>name of method:getOrgNameById</b><br>
     * <b>Description of method:</b>
     * <p>
     * 根据组织ID查询到组织名称。
     * </p>
     * <b>Return value type:String</b><br>
     * 
     * @param orgId
     */
    String getOrgNameById(String orgId);

    /**
     * 
     * <b>name of method:getUserShowNameById</b><br>
     * <b>Description of method:</b>
     * <p>
     * 根据人员id返回人员名称； 也可能返回其他指定字段
     * </p>
     * <b>Return value type:String</b><br>
     * 
     * @param userId
     * @return
     */
    String getUserShowNameById(String userId);

    /**
     * 
     * <b>name of method:getUserOrgIDById</b><br>
     * <b>Description of method:</b>
     * <p>
     * 根据人员ID查到机构ID。
     * </p>
     * <b>Return value type:String</b><br>
     * <p>
     * 如果使用了分级权限管理，那么此接口必须需要实现，否则对于不同的机构来讲是可以相互查询到的。
     * </p>
     * <p>
     * 如果未使用分级权限管理，那么可以不需实现这个接口
     * </p>
     * 
     * 
     * @param userId
     */
    String getUserOrgIDById(String userId);

    /**
     * 
     * <b>name of method:getChuAllZSZBStaff</b><br>
     * <b>Description of method:</b>
     * <p>
     * 查询分管主要负责人接口。
     * </p>
     * <b>Return value type:List<String></b><br>
     * 
     * @param orgId
     */
    List<String> getChuAllZSZBStaff(String orgId);

    /**
     * 
     * <b>name of method:getUserInfoByUserId</b><br>
     * <b>Description of method:</b>
     * <p>
     * 获取用户详细信息；
     * </p>
     * <b>Return value type:Map</b><br>
     * 
     * @param userId
     * @return
     */
    Map<String, String> getUserInfoByUserId(String userId);

    /**
     * 
     * <b>name of method:getUserInfoByUserIdList</b><br>
     * <b>Description of method:</b>
     * <p>
     * 获取多个用户详细信息；
     * </p>
     * <b>Return value type:List<Map></b><br>
     * 
     * @param userIdList
     * @return
     */
    List<Map> getUserInfoByUserIdList(List<String> userIdList);

}
