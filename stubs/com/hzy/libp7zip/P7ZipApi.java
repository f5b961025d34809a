// Replacement for libp7zip (com.hzy.libp7zip): runs the "7z x '<archive>' '-o<dir>'" commands this app
// builds, extracting zip archives for real with java.util.zip. Returns 0 on success and 2 (7-Zip's
// "fatal error") when the command or the archive can't be used.
package com.hzy.libp7zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class P7ZipApi {
    private static final Pattern EXTRACT = Pattern.compile("^\\s*7z x '([^']*)' '-o([^']*)'\\s*$");

    public static int executeCommand(String command) {
        Matcher extract = EXTRACT.matcher(command);
        if (!extract.matches())
            return 2;
        File dir = new File(extract.group(2));
        try (ZipFile zip = new ZipFile(extract.group(1))) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }
}
