/*
 * Stand-in for the broker's quote and trading server (the real one can't be had); test and demo use only.
 * Fills the page templates in stubs/pages and reads the data files in stubs/data.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Template syntax: ${name} (XML-escaped), ${!name} (as is), ${each:list}...${end} (once per map in the list,
 * its keys added to the outer ones), ${if:name}...${end} and ${ifnot:name}...${end} (when the value is or isn't
 * empty). A leading XML comment (the file's own note) is dropped.
 */
final class Template {
    private Template() {
    }

    static String read(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (text.startsWith("<!--")) {
            text = text.substring(text.indexOf("-->") + 3).replaceFirst("^\\s+", "");
        }
        return text;
    }

    static String render(String t, Map<String, Object> vars) {
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = t.indexOf("${", pos);
            if (start < 0) {
                return out.append(t, pos, t.length()).toString();
            }
            out.append(t, pos, start);
            int close = t.indexOf('}', start);
            String name = t.substring(start + 2, close);
            pos = close + 1;
            int colon = name.indexOf(':');
            if (colon > 0) {
                String kind = name.substring(0, colon);
                Object value = vars.get(name.substring(colon + 1));
                int end = blockEnd(t, pos);
                String body = t.substring(pos, end);
                pos = end + "${end}".length();
                if (kind.equals("each")) {
                    if (value instanceof List) {
                        for (Object item : (List<?>) value) {
                            Map<String, Object> inner = new HashMap<String, Object>(vars);
                            for (Map.Entry<?, ?> e : ((Map<?, ?>) item).entrySet()) {
                                inner.put((String) e.getKey(), e.getValue());
                            }
                            out.append(render(body, inner));
                        }
                    }
                } else if (kind.equals("if") == filled(value)) {
                    out.append(render(body, vars));
                }
            } else if (name.startsWith("!")) {
                out.append(text(vars, name.substring(1)));
            } else {
                out.append(escape(text(vars, name)));
            }
        }
    }

    private static int blockEnd(String t, int pos) {
        int depth = 1;
        while (true) {
            int start = t.indexOf("${", pos);
            int close = t.indexOf('}', start);
            String name = t.substring(start + 2, close);
            if (name.equals("end") && --depth == 0) {
                return start;
            }
            if (name.indexOf(':') > 0) {
                depth++;
            }
            pos = close + 1;
        }
    }

    private static String text(Map<String, Object> vars, String name) {
        if (!vars.containsKey(name)) {
            throw new IllegalStateException("template value missing: " + name);
        }
        Object value = vars.get(name);
        return value == null ? "" : value.toString();
    }

    private static boolean filled(Object value) {
        if (value instanceof List) {
            return !((List<?>) value).isEmpty();
        }
        return value != null && !value.toString().isEmpty() && !Boolean.FALSE.equals(value);
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** A map of the given name/value pairs, in order. */
    static Map<String, Object> vars(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** The rows of a data file: fields split on '|', blank lines and '#' lines skipped. */
    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                rows.add(fields);
            }
        }
        return rows;
    }

    /** The key=value lines of a data file. */
    static Map<String, String> props(Path file) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#")) {
                m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return m;
    }
}
