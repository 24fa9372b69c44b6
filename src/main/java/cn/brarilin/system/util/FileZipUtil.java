/*
 * Builds and unpacks zip archives. createZip walks a folder tree and writes each regular file as
 * an entry named by its path relative to that folder. unZip puts every file entry of an archive
 * into one folder and keeps only the last name segment. The two are therefore not inverses for
 * nested folders: files with the same name in different folders end up as one file on extraction.
 */
package cn.brarilin.system.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of exported process definitions and of uploaded ones.
 */
public class FileZipUtil {

    /**
     * Packs every file under {@code srcDir} (paths relative to it) into {@code zipPath}.
     *
     * @return {@code zipPath}
     */
    public static String createZip(String srcDir, String zipPath) throws IOException {
        // Entry names are computed relative to this root, so the srcDir prefix itself never
        // appears in the archive.
        Path root = Paths.get(srcDir);
        List<Path> files;
        // The walk stream holds directory handles, so it is closed before any writing. Folders are
        // filtered out, so empty folders get no entry, and sorting fixes the entry order, e.g.
        // a/x.xml before b.xml.
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (Path file : files) {
                // Zip entry names use forward slashes, so a backslash path such as dir\p.bpmn is
                // stored as dir/p.bpmn.
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                // Ends this entry's data so the next file starts a new entry.
                zip.closeEntry();
            }
        }
        return zipPath;
    }

    /**
     * Extracts every file of the archive straight into {@code destDir}, dropping the folders of
     * the entry names.
     */
    public static void unZip(String zipPath, String destDir) {
        File dir = new File(destDir);
        // The result of mkdirs is not checked, so a folder that cannot be made shows up later as
        // an IOException from the copy.
        dir.mkdirs();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only the last segment of the entry name is kept: processes/a.bpmn becomes a.bpmn
                // in destDir.
                String name = new File(entry.getName()).getName();
                // Folder entries and names with no last segment are skipped.
                if (entry.isDirectory() || name.isEmpty()) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    // REPLACE_EXISTING lets a later entry with the same last name overwrite an
                    // earlier one, or a file already in destDir.
                    Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            // Checked IO failures are rethrown unchecked, so the method declares no IOException;
            // files extracted before the failure stay in place.
            throw new UncheckedIOException(e);
        }
    }

}
