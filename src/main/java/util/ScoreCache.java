package util;

import com.torbenor.helper.application.MDLApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.database.ScoreFileDao;
import app.goods.Entry;

/**
 * Downloaded scores: each PDF and cover is a file in app storage, each score a ScoreFileDao row.
 */
public class ScoreCache {
    public static ScoreCache instance;
    public final File dir;

    public ScoreCache(File dir) {
        this.dir = dir;
    }

    public static synchronized ScoreCache getInstance() {
        if (instance == null)
            instance = new ScoreCache(new File(MDLApplication.getInstance().getFilesDir(), "scores"));
        return instance;
    }

    public boolean contains(String key) {
        return getFile(key) != null;
    }

    /** The score's PDF, or null when it is not downloaded. */
    public File getFile(String key) {
        File pdf = new File(dir, key + ".pdf");
        return pdf.exists() && ScoreFileDao.getInstance().existsByKey(key) ? pdf : null;
    }

    /** Stores the PDF and, when not null, the cover, then records the entry. */
    public void save(Entry entry, byte[] pdf, byte[] cover) throws IOException {
        dir.mkdirs();
        write(new File(dir, entry.key + ".pdf"), pdf);
        File coverFile = new File(dir, entry.key + ".cover");
        if (cover != null)
            write(coverFile, cover);
        else
            coverFile.delete();
        ScoreFileDao.getInstance().saveScoreFile(entry);
    }

    /** The cover's bytes, or null when there is none. */
    public byte[] getData(String key) {
        File file = new File(dir, key + ".cover");
        if (!file.exists())
            return null;
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1)
                off += n;
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        new File(dir, key + ".pdf").delete();
        new File(dir, key + ".cover").delete();
        ScoreFileDao.getInstance().deleteByKey(key);
    }

    /** Every downloaded score, newest first. */
    public ArrayList<Entry> getAll() {
        return ScoreFileDao.getInstance().getAllScoreFiles();
    }

    public static void write(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
