package arch.android.fileutils;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * File helpers on absolute paths. Each operation returns false instead of throwing when it fails.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    public static FileUtils createInstance() {
        return new FileUtils();
    }

    /**
     * Appends one line per element, the element's toString(), to the file, creating it if needed.
     */
    public boolean append(Application application, String path, List<?> lines) {
        try (Writer writer = new FileWriter(path, true)) {
            for (Object line : lines) {
                writer.write(String.valueOf(line));
                writer.write('\n');
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Truncates the file to zero length.
     */
    public boolean empty(Application application, String path) {
        try {
            new FileOutputStream(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes a gzip copy of srcPath to targetPath; the source is left as it is.
     */
    public boolean compress(Application application, String srcPath, String targetPath) {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(targetPath))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the directory with everything in it.
     */
    public boolean deleteDir(Application application, String dirPath) {
        return delete(new File(dirPath));
    }

    /**
     * Copies the directory's content into targetDir, creating it and any sub directories.
     */
    public boolean copyDir(Application application, String srcDir, String targetDir) {
        return copy(new File(srcDir), new File(targetDir));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static boolean copy(File src, File target) {
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            if (children == null || !(target.isDirectory() || target.mkdirs())) {
                return false;
            }
            boolean result = true;
            for (File child : children) {
                result &= copy(child, new File(target, child.getName()));
            }
            return result;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
