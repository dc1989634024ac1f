// Stand-in for the reader plug-in (mttreader.jar): shows the text it is given, records every action pushed to it, and reads EPUB metadata (48) and chapter lists (49) for real.
package com.tencent.mttreader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MTTReader implements IReader {
    /**
     * Every doAction call: {action, param, result}.
     */
    public final List<Object[]> actions = new ArrayList<Object[]>();
    public Activity activity;
    public FrameLayout rootView;
    public String libsPath;
    public String dataPath;
    public IReaderCallbackListener listener;
    public boolean finished;
    public CharSequence text;
    private TextView textView;

    public int doAction(int action, Object param, Object result) {
        synchronized (actions) {
            actions.add(new Object[]{action, param, result});
        }
        if (action == 48 || action == 49) {
            try {
                Epub epub = new Epub(((Bundle) param).getString("FilePath"));
                if (action == 48) {
                    epub.putMetadata((Bundle) result, ((Bundle) param).getString("Path"));
                } else {
                    epub.addChapters((List<Object>) result);
                }
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }
        if (param instanceof CharSequence) {
            showText((CharSequence) param);
        }
        return 0;
    }

    private void showText(CharSequence newText) {
        text = newText;
        if (rootView != null) {
            if (textView == null) {
                textView = new TextView(rootView.getContext());
                rootView.addView(textView);
            }
            textView.setText(newText);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRootView(FrameLayout rootView) {
        this.rootView = rootView;
        textView = null;
        if (text != null) showText(text);
    }

    public void setLibsPath(String libsPath, String dataPath) {
        this.libsPath = libsPath;
        this.dataPath = dataPath;
    }

    public void setListener(IReaderCallbackListener listener) {
        this.listener = listener;
    }

    public void toFinish() {
        finished = true;
    }

    /**
     * An XML element: local name, attributes by local name, and its own text.
     */
    static class Element {
        final String name;
        final HashMap<String, String> attrs = new HashMap<String, String>();
        final StringBuilder text = new StringBuilder();

        Element(String name) {
            this.name = name;
        }
    }

    static String localName(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * The elements of one XML file of the zip, in document order.
     */
    static List<Element> parse(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        List<Element> elements = new ArrayList<Element>();
        if (entry == null) return elements;
        InputStream in = zip.getInputStream(entry);
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, null);
            ArrayList<Element> open = new ArrayList<Element>();
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    Element e = new Element(localName(p.getName()));
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        e.attrs.put(localName(p.getAttributeName(i)), p.getAttributeValue(i));
                    }
                    elements.add(e);
                    open.add(e);
                } else if (ev == XmlPullParser.TEXT && !open.isEmpty()) {
                    open.get(open.size() - 1).text.append(p.getText());
                } else if (ev == XmlPullParser.END_TAG) {
                    open.remove(open.size() - 1);
                }
            }
        } finally {
            in.close();
        }
        return elements;
    }

    /**
     * The package document of an EPUB file: title, author, cover and the spine with the table of
     * contents' titles.
     */
    static class Epub {
        String title = "";
        String author = "";
        String cover = "";
        final ArrayList<String> spine = new ArrayList<String>();
        final HashMap<String, String> tocTitles = new HashMap<String, String>();

        Epub(String filePath) throws Exception {
            ZipFile zip = new ZipFile(filePath);
            try {
                String opfPath = "";
                for (Element e : parse(zip, "META-INF/container.xml")) {
                    if (e.name.equals("rootfile")) opfPath = e.attrs.get("full-path");
                }
                String opfDir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
                HashMap<String, String> hrefs = new HashMap<String, String>();
                String coverId = null;
                String tocId = null;
                ArrayList<String> spineIds = new ArrayList<String>();
                for (Element e : parse(zip, opfPath)) {
                    if (e.name.equals("title") && title.isEmpty()) {
                        title = e.text.toString().trim();
                    } else if (e.name.equals("creator") && author.isEmpty()) {
                        author = e.text.toString().trim();
                    } else if (e.name.equals("meta") && "cover".equals(e.attrs.get("name"))) {
                        coverId = e.attrs.get("content");
                    } else if (e.name.equals("item")) {
                        String href = opfDir + Uri.decode(e.attrs.get("href"));
                        hrefs.put(e.attrs.get("id"), href);
                        String props = e.attrs.get("properties");
                        if (props != null && props.contains("cover-image")) cover = href;
                        if ("application/x-dtbncx+xml".equals(e.attrs.get("media-type"))) tocId = e.attrs.get("id");
                    } else if (e.name.equals("spine") && e.attrs.get("toc") != null) {
                        tocId = e.attrs.get("toc");
                    } else if (e.name.equals("itemref")) {
                        spineIds.add(e.attrs.get("idref"));
                    }
                }
                if (coverId != null && hrefs.containsKey(coverId)) cover = hrefs.get(coverId);
                for (String id : spineIds) {
                    if (hrefs.containsKey(id)) spine.add(hrefs.get(id));
                }
                if (tocId != null && hrefs.containsKey(tocId)) {
                    String tocPath = hrefs.get(tocId);
                    String tocDir = tocPath.substring(0, tocPath.lastIndexOf('/') + 1);
                    String label = null;
                    for (Element e : parse(zip, tocPath)) {
                        if (e.name.equals("text")) {
                            label = e.text.toString().trim();
                        } else if (e.name.equals("content") && label != null) {
                            String src = tocDir + Uri.decode(e.attrs.get("src"));
                            int hash = src.indexOf('#');
                            src = hash < 0 ? src : src.substring(0, hash);
                            if (!tocTitles.containsKey(src)) tocTitles.put(src, label);
                            label = null;
                        }
                    }
                }
            } finally {
                zip.close();
            }
        }

        /**
         * The cover is named as a file under the book's extracted directory.
         */
        void putMetadata(Bundle result, String extractedDir) {
            result.putString("Title", title);
            result.putString("Author", author);
            result.putString("Cover", cover.isEmpty() || extractedDir == null ? "" : new File(extractedDir, cover).getAbsolutePath());
            result.putInt("ChapterCount", spine.size());
        }

        void addChapters(List<Object> out) {
            for (int i = 0; i < spine.size(); i++) {
                Bundle chapter = new Bundle();
                chapter.putInt("Index", i);
                chapter.putString("Href", spine.get(i));
                String t = tocTitles.get(spine.get(i));
                chapter.putString("Title", t == null ? "" : t);
                out.add(chapter);
            }
        }
    }
}
