/*
 * Reads files for their MD5 hash and their size, through a lazily created shared instance.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.crypto.HashUtil;

public class FileHelper {

    public static FileHelper instance;

    public static synchronized FileHelper getInstance() {
        if (instance == null) {
            instance = new FileHelper();
        }
        return instance;
    }

    /**
     * MD5 of the file's content (HashUtil.hash); "" when the file cannot be read.
     */
    public String getFileHash(File file) {
        // The whole file is read into memory, 8192 bytes per read, before hashing, so memory use
        // grows with file size. Any failure, including a missing file, returns "".
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return HashUtil.hash(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * File.length returns 0 for a file that does not exist, so size alone cannot tell an empty
     * file from a missing one.
     */
    public static long getFileSize(File file) {
        return file.length();
    }
}
