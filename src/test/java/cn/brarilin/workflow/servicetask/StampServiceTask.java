package cn.brarilin.workflow.servicetask;

import cn.brarilin.workflow.activimpl.anno.ActivitiJavaServiceAnnotation;
import cn.brarilin.workflow.activimpl.listener.ActivitiServiceTask;

import org.activiti.engine.delegate.Expression;
import org.springframework.stereotype.Service;

/**
 * A service task for the tests: stores its field {@code stamp}, evaluated on the execution,
 * together with the work key and business key in the variable STAMP.
 */
@ActivitiJavaServiceAnnotation(className = "Stamp")
@Service
public class StampServiceTask extends ActivitiServiceTask {

    @ActivitiJavaServiceAnnotation(fieldName = "Stamp text")
    private Expression stamp;

    @Override
    public void doAction(String workKey, String businessKey) {
        setVariable("STAMP", stamp.getValue(getExecution()) + "/" + workKey + "/" + businessKey);
    }

}
