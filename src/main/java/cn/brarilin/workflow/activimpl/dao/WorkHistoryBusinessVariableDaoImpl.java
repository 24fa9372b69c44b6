/*
 * Copies each WorkBusinessVariable into a new HisBusVariable and stores the whole batch with one
 * inherited save call. Exactly eight fields are copied. Any other field on the source, such as an
 * id, is not carried over.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.workflow.activimpl.entity.HisBusVariable;
import cn.brarilin.workflow.activimpl.entity.WorkBusinessVariable;

import org.springframework.stereotype.Repository;

@Repository
public class WorkHistoryBusinessVariableDaoImpl extends BaseDaoImpl implements WorkHistoryBusinessVariableDao {
    @Override
    public void saveHisVariables(WorkBusinessVariable[] businessVariables) {
        // The history array has the input's length, so each source gets one slot; a null argument
        // throws NullPointerException here.
        HisBusVariable[] hisBusVariables = new HisBusVariable[businessVariables.length];
        int i = 0;
        for (WorkBusinessVariable businessVariable : businessVariables) {
            HisBusVariable hisBusVariable = new HisBusVariable();
            hisBusVariable.setBUSINESS_KEY(businessVariable.getBUSINESS_KEY());
            hisBusVariable.setEXECUTION_ID(businessVariable.getEXECUTION_ID());
            hisBusVariable.setNAME(businessVariable.getNAME());
            hisBusVariable.setPROC_INST_ID(businessVariable.getPROC_INST_ID());
            hisBusVariable.setTASK_ID(businessVariable.getTASK_ID());
            hisBusVariable.setTEXT(businessVariable.getTEXT());
            hisBusVariable.setWORK_KEY(businessVariable.getWORK_KEY());
            hisBusVariable.setCORP_ORG_ID(businessVariable.getCORP_ORG_ID());
            // The index only moves forward, so the output keeps the input order.
            hisBusVariables[i++] = hisBusVariable;
        }
        // All history rows go to one inherited BaseDaoImpl save call rather than being saved one
        // by one.
        super.save(hisBusVariables);
    }
}
