/*
 * Declares diagram lookups returning Jackson ObjectNode JSON, one by process instance and business
 * key, one by instance only.
 */
package cn.brarilin.activiti.service;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.stereotype.Service;

/**
 * 流程图查看
 */
@Service
public interface ActivitiDiagramViewerService {

    ObjectNode getDiagramNode(String processInstanceId, String businessKey);

    ObjectNode getHighlighted(String processInstanceId);

}
