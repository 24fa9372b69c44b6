/*
 * Lists the process definitions visible to an organization and exports chosen definitions as a zip
 * archive. findAllProcessDefintion merges the organization's own definitions with those under
 * tenant "-1", letting the organization's definition of a key hide the "-1" one. getZipFilePath
 * writes each definition's BPMN XML, taken from the RepositoryService, plus a properties file of
 * its task attributes into a new timestamped folder, then zips that folder with FileZipUtil.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.util.FileZipUtil;
import cn.brarilin.workflow.activimpl.dao.WorkProcessDefintionDao;
import cn.brarilin.workflow.common.service.WorkProcessDefintionService;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkProcessDefintionServiceImpl implements WorkProcessDefintionService {

	@Autowired
	private WorkProcessDefintionDao workProcessDefintionDao;

	@Autowired
	private RepositoryService repositoryService;

	@Autowired
	private WorkTaskAttributeService workTaskAttributeService;

	@Override
	public List<Map> findAllProcessDefintion(String orgId) {
		List<Map> pdlist = workProcessDefintionDao.findAllProcessDefintion();
		List<Map> topList = new ArrayList<>();
		List<Map> depList = new ArrayList<>();
		List<Map> exportList = new ArrayList<>();
		String copId = orgId;
		// A caller org of "-1" gets only the "-1" definitions, with no merging.
		if("-1".equals(copId)) {
			for (Map pd : pdlist) {
				if(copId.equals(pd.get("TENANT_ID_"))) {
					exportList.add(pd);
				}
			}
		}else {
			for (Map pd : pdlist) {
				// Rows of the caller's own tenant are kept, "-1" rows are held back as candidates,
				// and rows of any other tenant are dropped.
				if(copId.equals(pd.get("TENANT_ID_"))) {
					depList.add(pd);
					continue;
				}
				if("-1".equals(pd.get("TENANT_ID_"))) {
					topList.add(pd);
				}
			}
			exportList.addAll(depList);

			// A "-1" definition is added only if no own row has the same KEY_; e.g. own keys
			// {leave} and "-1" keys {leave, expense} return the own leave plus the "-1" expense,
			// with own rows listed first.
			for (Map top : topList) {
				boolean isExists = false;
				for (Map dep : depList) {
					if(top.get("KEY_").equals(dep.get("KEY_"))) {
						isExists = true;
						break;
					}
				}
				if(!isExists)
					exportList.add(top);
			}
		}
		return exportList;
	}

	@Override
	public String getZipFilePath(String processDefinitionIds, String processDefinitionKeys, String folderPath) {
		// Both arguments are "@"-separated lists paired by position; a count mismatch returns null
		// before any folder is made.
		String[] proIds = processDefinitionIds.split("@");
		String[] keys = processDefinitionKeys.split("@");
		if(keys.length==0 || proIds.length==0 || keys.length!=proIds.length) {
			return null;
		}

		File rootDir = new File(folderPath);

		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}

		// The folder name is folderPath with the current milliseconds appended without a
		// separator, so folderPath needs a trailing separator for the folder to sit inside
		// rootDir.
		File dir = new File(folderPath + new Date().getTime());

		if (!dir.exists()) {
			dir.mkdir();
		}

		for (int i = 0; i < proIds.length; i++) {
			BpmnModel bpmnModel = repositoryService.getBpmnModel(proIds[i]);
			Map attMap = workTaskAttributeService.getTaskAttByProcessdefineId(proIds[i]);
			// Each file is written in its own try block, so a failure is printed and the loop goes
			// on with the other file and the remaining definitions.
			try {
				newPropertiesFile(dir.getAbsolutePath(), keys[i], attMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				newBpmnFile(dir.getAbsolutePath(), keys[i], bpmnModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String zipName = "";
		// One definition names the zip after its key, e.g. keys [a] give a.zip; several use the
		// current milliseconds.
		if(keys.length==1){
			zipName = keys[0]+".zip";
		}else{
			zipName = new Date().getTime()+".zip";
		}
		String zipPath=null;
		try {
			// The zip name is appended straight to the folder path, so "/tmp/out/T" and "a.zip"
			// give "/tmp/out/Ta.zip", beside the folder rather than inside it. An IOException
			// leaves the returned path null.
			zipPath = FileZipUtil.createZip(dir.getAbsolutePath(),dir.getAbsolutePath()+zipName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zipPath;
	}
	private void newBpmnFile(String filePath, String fileName, BpmnModel bpmnModel) throws Exception {
		BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
		// Serializes the model to UTF-8 XML and copies the bytes into key.bpmn20.xml through a
		// 1024-byte buffer.
		byte[] bpmnBytes = xmlConverter.convertToXML(bpmnModel,"utf-8");
		ByteArrayInputStream in = new ByteArrayInputStream(bpmnBytes);
		String filename = fileName+".bpmn20.xml";
		File targetFile = new File(filePath+"/" + filename);
		if(!targetFile.exists()){
			targetFile.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(targetFile);
		byte[] b = new byte[1024];// 缓冲区
		int len = -1;
		while( (len=(in.read(b,0,1024))) != -1 ){
			fos.write(b, 0, len);
		}
		fos.flush();
		fos.close();
	}
	private void newPropertiesFile(String filePath, String fileName, Map listmap) throws Exception{
		// An empty map returns with no file written; a null map is not caught here and throws
		// NullPointerException at keySet, which the caller's catch prints.
		if(listmap != null && listmap.size() == 0)
			return;
		Properties properties = new Properties();
		Iterator it = listmap.keySet().iterator();
		while(it.hasNext()) {
			Object key = it.next();
			 // 取得value
			Object value = listmap.get(key);
			// Properties extends Hashtable, so a null value throws NullPointerException and no
			// file is written for that map.
			properties.put(key,value);
		}
		File propertiesFile =null;
		if(properties.size()>0){
			String propertiesFilename = fileName+".properties";
			propertiesFile = new File(filePath+"/" + propertiesFilename);

			if(!propertiesFile.exists()){
				propertiesFile.createNewFile();
			}
			FileOutputStream properfos = new FileOutputStream(propertiesFile);
			try {
				// The file name is written as the header comment line; the finally block closes
				// the stream even if writing fails.
				properties.store(properfos,propertiesFilename);
			} finally {
				properfos.close();
			}

		}


	}
}
