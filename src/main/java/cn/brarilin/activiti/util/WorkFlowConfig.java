/*
 * Loads workflow quick-entry definitions from XML files into a shared static list when the Spring
 * context starts. contextInitialized calls doInit, which reads every file under
 * dynaConfig/activitiQuickMenu/ beneath the application's real path and passes each file's text to
 * parseXml. parseXml turns each task element into a WorkFlowQuickMenuParam and appends it to
 * menuList, which getQuickMenuList hands out. Entries are only ever added, so running doInit twice
 * yields two copies of every task.
 */
package cn.brarilin.activiti.util;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.system.util.FileUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringContextListener;
import cn.brarilin.system.web.SpringInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Component;

/**
 * 快捷入口配置文件
 */
@Component
public class WorkFlowConfig implements SpringContextListener{

	/**
	 * Static and shared by all instances; filled only by parseXml and never cleared.
	 */
	private static List<WorkFlowQuickMenuParam> menuList = new ArrayList<WorkFlowQuickMenuParam>();

	
	public static void doInit(){
		
		String[] contents = FileUtil.listAllFileContents(SpringInit.getRealPath(), "dynaConfig/activitiQuickMenu/");
		for(int i=0;i<contents.length;i++){
			parseXml(contents[i]);
		}
		
	}

	/**
	 * Only direct task children of the root are read. A DocumentException can only come from
	 * parseText, before anything is added, so a file that fails to parse contributes no entries.
	 */
	public static void parseXml(String context) {
		try {
			Document document = DocumentHelper.parseText(context);
			Element root = document.getRootElement();
			List<Element> nodes = root.elements("task");
			for (Element element : nodes) {
				WorkFlowQuickMenuParam quickMent = new WorkFlowQuickMenuParam();
				Attribute workKey = element.attribute("workKey");
				Attribute name = element.attribute("name");
				Attribute parentTask = element.attribute("parentTask");
				Attribute isMultiTask = element.attribute("isMultiTask");
				
				quickMent.setWorkKey(workKey.getText());
				quickMent.setName(name.getText());
				// isMultiTask defaults to the text FALSE when the attribute is absent.
				quickMent.setIsMultiTask("FALSE");
				if(isMultiTask!=null){
					quickMent.setIsMultiTask(isMultiTask.getText());
				}
				if(parentTask!=null){
					quickMent.setParentTask(parentTask.getText());
				}
				
//				判断是否有子节点需要加载
				if(StringUtil.isEmpty(quickMent.getParentTask())){
					
					// Child elements are read only for tasks without a parentTask; a task naming a
					// parent keeps just its key, name, multi-task flag and parent. Unmatched child
					// names are skipped.
					Iterator pageIt = element.elementIterator();
					
					while(pageIt.hasNext()){
						Element nodeText = (Element)pageIt.next();
						Attribute nodename = nodeText.attribute("name");
						Map map = new HashMap();
						if("apply".equals(nodeText.getName())){
							map.put("name",nodename.getText());
							map.put("url",nodeText.getText());
							quickMent.setApply(map);
						}else if("detail".equals(nodeText.getName())){
							map.put("name",nodename.getText());
							map.put("url",nodeText.getText());
							quickMent.setDetail(map);
						}else if("title".equals(nodeText.getName())){
							quickMent.setTitle(nodeText.getText());
						}else if("watchTitle".equals(nodeText.getName())){
							quickMent.setWatchTitle(nodeText.getText());
						}else if("systemMessage".equals(nodeText.getName())){
							List<Element> list = nodeText.elements();
							for (Element node : list) {
								quickMent.getSystemMessage().put(node.getName(), node.getText());
							}
						}else if("msgActivity".equals(nodeText.getName())){
							List<Element> list = nodeText.elements();
							for (Element node : list) {
								quickMent.getMsgActivity().put(node.getName(), node.getText());
							}
						}else if("authPage".equals(nodeText.getName())){
							quickMent.setAuthPage(nodeText.getText());
						}else if("eventListener".equals(nodeText.getName())){
							Attribute attr = nodeText.attribute("type");
							String eventListener = nodeText.getText();
							List listmap = new ArrayList();
							if(attr!=null){
								// The type attribute is split on commas and each part is paired
								// with the same listener class text, e.g. type="create,complete"
								// gives two maps, TYPE create and TYPE complete, with one CLASS.
								// Parts are not trimmed, and without the attribute the list is
								// empty.
								String[] types = attr.getText().split(",");
								for(String type : types){
									Map maptype = new HashMap();
									maptype.put("TYPE", type);
									maptype.put("CLASS", eventListener);
									listmap.add(maptype);
								}
							}
							quickMent.setEventListeners(listmap);
						}else if("email".equals(nodeText.getName())){
							quickMent.setEmail(nodeText.getText());
						}
					}
				}
				
				menuList.add(quickMent);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		
	}
	
	@Override
	public void contextInitialized() {
		doInit();
	}
	
	/**
	 * Returns the static list itself, so callers share and can change the live entries.
	 */
	public static List<WorkFlowQuickMenuParam> getQuickMenuList(){
		return menuList;
	}
	
}
