/*
 * Stand-in for the app's backend (and its SMS gateway): not part of the app. One request to the
 * backend stand-in as a route sees it.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one `?api/<name>/<key>/1` call: the GET parameters async-http appends after
 * '&' and the POST body (url-encoded form or multipart form with files), body values after query
 * values. p/i/d read the last value given for a name.
 */
public class Req {

    /** A file part of a multipart body. */
    public static class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final String name;
    private final String base;
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private final Map<String, Part> files = new LinkedHashMap<String, Part>();

    Req(String name, String base) {
        this.name = name;
        this.base = base;
    }

    void add(String key, String value) {
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(key, values);
        }
        values.add(value);
    }

    void addFile(String key, Part part) {
        files.put(key, part);
    }

    /** This server as the caller reached it, e.g. http://127.0.0.1:8080 (from the Host header). */
    public String base() {
        return base;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    /** The value of a parameter, or null when it was not sent. */
    public String p(String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(values.size() - 1);
    }

    public String p(String key, String def) {
        String v = p(key);
        return v == null ? def : v;
    }

    /** An int parameter; def when absent or not a number. */
    public int i(String key, int def) {
        String v = p(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A double parameter; def when absent or not a number. */
    public double d(String key, double def) {
        String v = p(key);
        if (v == null) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The bytes of an uploaded file part, or null. */
    public byte[] file(String key) {
        Part part = files.get(key);
        return part == null ? null : part.bytes;
    }

    /** The file name the client gave an uploaded part, or null. */
    public String fileName(String key) {
        Part part = files.get(key);
        return part == null ? null : part.fileName;
    }

    /** All parameters (last value of each), for logging or generic copying. */
    public Map<String, String> params() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String key : params.keySet()) {
            map.put(key, p(key));
        }
        return map;
    }

    @Override
    public String toString() {
        return name + " " + params() + (files.isEmpty() ? "" : " files=" + files.keySet());
    }
}
