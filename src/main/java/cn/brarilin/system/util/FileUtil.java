package cn.brarilin.system.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * File names and file contents.
 */
public class FileUtil {

    /** The extension without the dot; empty if the name has none. */
    public static String getFileExtName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * The text (UTF-8) of every file in the folder {@code relativeDir} under {@code rootPath}, in
     * the order of the file names; empty if there is no such folder.
     */
    public static String[] listAllFileContents(String rootPath, String relativeDir) {
        File[] files = new File(rootPath, relativeDir).listFiles(File::isFile);
        if (files == null) {
            return new String[0];
        }
        Arrays.sort(files);
        String[] contents = new String[files.length];
        try {
            for (int i = 0; i < files.length; i++) {
                contents[i] = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return contents;
    }

    /** Writes the bytes to the file, creating its folder if needed. */
    public static void writeToFile(File file, byte[] bytes) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Files.write(file.toPath(), bytes);
    }

}
