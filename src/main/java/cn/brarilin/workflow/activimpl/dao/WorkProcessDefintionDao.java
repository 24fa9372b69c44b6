/*
 * Declares one lookup that returns process definitions as row maps.
 */
package cn.brarilin.workflow.activimpl.dao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkProcessDefintionDao {
	public List<Map> findAllProcessDefintion();
}
