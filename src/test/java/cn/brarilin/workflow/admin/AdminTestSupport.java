package cn.brarilin.workflow.admin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import cn.brarilin.workflow.WorkflowTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.springframework.mock.web.MockMultipartFile;

/**
 * Process packages for the admin tests: the test BPMN (processes/adminFlow.bpmn20.xml, with its
 * diagram) under a process key of the test's own, zips made and read, uploads to the deploy
 * endpoint.
 */
public abstract class AdminTestSupport extends WorkflowTestSupport {

    /** The test BPMN with process key and candidate group renamed to {@code key}. */
    protected static String bpmn(String key) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/processes/adminFlow.bpmn20.xml")), UTF_8);
        return text.replace("adminFlow", key).replace("ADMIN_CHECKERS", key.toUpperCase());
    }

    /** A zip of entries given as name, text, name, text... */
    protected static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The entries of a zip: name to text. */
    protected static Map<String, String> unzip(byte[] zipBytes) throws IOException {
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                    text.write(buffer, 0, n);
                }
                entries.put(entry.getName(), new String(text.toByteArray(), UTF_8));
            }
        }
        return entries;
    }

    /** Uploads one zip for the public tenant; answers the definitions the reply lists. */
    protected List<Map> upload(byte[] zipBytes) throws Exception {
        Map answer = answer(multipart("/workflow/deploy/uploadFile")
                .file(new MockMultipartFile("file[]", "processes.zip", "application/zip", zipBytes))
                .param("resultsOrgId", "-1").session(signIn("admAdmin")));
        return (List<Map>) ((Map) answer.get("data")).get("processDefinition");
    }

    /** Uploads the test BPMN under {@code key} with a properties file of the given lines. */
    protected String deployZip(String key, String properties) throws Exception {
        return (String) upload(zip(key + ".bpmn20.xml", bpmn(key), key + ".properties", properties)).get(0)
                .get("processDefinitionId");
    }

    protected List<Map<String, Object>> attributes(String processDefinitionId) {
        return jdbc.queryForList("SELECT TAKS_DEF_KEY, ACTION, STATE FROM ACT_TASK_ATTRIBUTE WHERE PROCESS_ID = ?",
                processDefinitionId);
    }

}
