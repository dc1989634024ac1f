// Library of the replacement novel server: the books of a folder on disk (<id>/book.properties, <id>/1.txt ...) and its data files.
package novelserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

public class NovelLibrary {
    /**
     * One book: its metadata and its chapters; serial n is the file n.txt, whose first line is the
     * chapter title.
     */
    public static class Book {
        public final String id;
        public final Properties props;
        public final ArrayList<String> titles = new ArrayList<String>();
        public final ArrayList<String> texts = new ArrayList<String>();
        /** Time of the last change of the chapter list: the newest chapter file. */
        public long updateTime;

        Book(String id, Properties props) {
            this.id = id;
            this.props = props;
        }

        public int count() {
            return titles.size();
        }

        public boolean has(int serialId) {
            return serialId >= 1 && serialId <= count();
        }

        /** A chapter's id: the book id times 100 plus its serial. */
        public int chapterId(int serialId) {
            return Integer.parseInt(id) * 100 + serialId;
        }

        public String title(int serialId) {
            return titles.get(serialId - 1);
        }

        public String text(int serialId) {
            return texts.get(serialId - 1);
        }

        public int number(String key) {
            return Integer.parseInt(props.getProperty(key, "0").trim());
        }
    }

    final File dir;

    public NovelLibrary(File dir) {
        this.dir = dir;
    }

    /** The book with this id, read from disk, or null when the library has none. */
    public Book book(String id) {
        if (id == null || !id.matches("\\d+")) {
            return null;
        }
        File bookDir = new File(dir, id);
        Properties props = read(new File(bookDir, "book.properties"));
        if (props == null) {
            return null;
        }
        Book book = new Book(id, props);
        try {
            for (int serial = 1; ; serial++) {
                File file = new File(bookDir, serial + ".txt");
                if (!file.isFile()) {
                    break;
                }
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                int end = text.indexOf('\n');
                book.titles.add(end < 0 ? text : text.substring(0, end).trim());
                book.texts.add(end < 0 ? "" : text.substring(end + 1).trim());
                book.updateTime = Math.max(book.updateTime, file.lastModified());
            }
        } catch (IOException e) {
            return null;
        }
        return book;
    }

    /** A data file of the library folder (server.properties, ads.properties), or empty. */
    public Properties data(String name) {
        Properties props = read(new File(dir, name));
        return props == null ? new Properties() : props;
    }

    private static Properties read(File file) {
        if (!file.isFile()) {
            return null;
        }
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            return null;
        }
        return props;
    }
}
