// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the
// linphonerc configuration, sections of key/value entries, read from an ini text or a linphone XML
// config file.
package org.linphone.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Config {
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    Config() {
    }

    static Config fromIniFile(String path) {
        Config config = new Config();
        if (path == null) return config;
        File file = new File(path);
        if (!file.isFile()) return config;
        try {
            config.loadIni(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // an unreadable file leaves the config empty, as liblinphone does
        }
        return config;
    }

    static Config fromIniString(String text) {
        Config config = new Config();
        if (text != null) config.loadIni(text);
        return config;
    }

    private void loadIni(String text) {
        String section = null;
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            if (section == null || eq <= 0) continue;
            put(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    /** Reads a linphone XML config (<config><section name=..><entry name=..>value</entry>...). */
    void loadXml(String path) {
        if (path == null || !new File(path).isFile()) return;
        try (InputStream in = new FileInputStream(path)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList sectionNodes = doc.getElementsByTagName("section");
            for (int i = 0; i < sectionNodes.getLength(); i++) {
                Element s = (Element) sectionNodes.item(i);
                NodeList entries = s.getElementsByTagName("entry");
                for (int j = 0; j < entries.getLength(); j++) {
                    Element e = (Element) entries.item(j);
                    put(s.getAttribute("name"), e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            // a malformed file is ignored, the existing entries stay
        }
    }

    private synchronized void put(String section, String key, String value) {
        Map<String, String> entries = sections.get(section);
        if (entries == null) {
            entries = new LinkedHashMap<>();
            sections.put(section, entries);
        }
        entries.put(key, value);
    }

    /** A copy of this config with the entries of other laid over it. */
    synchronized Config mergedWith(Config other) {
        Config merged = new Config();
        for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
            for (Map.Entry<String, String> e : s.getValue().entrySet()) merged.put(s.getKey(), e.getKey(), e.getValue());
        }
        synchronized (other) {
            for (Map.Entry<String, Map<String, String>> s : other.sections.entrySet()) {
                for (Map.Entry<String, String> e : s.getValue().entrySet()) merged.put(s.getKey(), e.getKey(), e.getValue());
            }
        }
        return merged;
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        Map<String, String> entries = sections.get(section);
        String value = entries == null ? null : entries.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Values stay in memory only and nothing is written back to the file, whereas liblinphone
     * saves changed entries to its rc file on sync.
     */
    public void setString(String section, String key, String value) {
        put(section, key, value);
    }

    public void setBool(String section, String key, boolean value) {
        put(section, key, value ? "1" : "0");
    }

    public void setInt(String section, String key, int value) {
        put(section, key, Integer.toString(value));
    }
}
