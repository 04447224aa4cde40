// Stand-in for the device's media store (the "media" content provider behind MediaStore.Files): keeps inserted file rows in memory and answers the album loaders' queries (selection, GROUP BY, COUNT(*), ORDER BY).
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register with {@code Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY)}. */
public class MediaStoreProvider extends ContentProvider {

    private final List<Map<String, Object>> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A file row; media_type follows the collection (images, video), bucket, size and date follow the file at _data. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : values.keySet()) row.put(k, values.get(k));
        long id = nextId++;
        row.put("_id", id);
        String path = uri.getPath() == null ? "" : uri.getPath();
        row.putIfAbsent("media_type", path.contains("/images/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : path.contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        Object data = row.get("_data");
        if (data != null) {
            File f = new File(data.toString());
            File dir = f.getParentFile();
            row.putIfAbsent("_display_name", f.getName());
            row.putIfAbsent("_size", f.length());
            row.putIfAbsent("date_modified", f.lastModified() / 1000);
            if (dir != null) {
                row.putIfAbsent("bucket_id", String.valueOf(dir.getPath().toLowerCase().hashCode()));
                row.putIfAbsent("bucket_display_name", dir.getName());
            }
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // the provider puts the selection in parentheses, as SQL's WHERE clause does; a caller may close them to group
        String where = selection == null ? "" : "(" + selection + ")";
        String groupBy = null;
        Matcher g = Pattern.compile("\\s+GROUP BY\\s*\\((\\w+)\\s*\\)\\s*$", Pattern.CASE_INSENSITIVE).matcher(where);
        if (g.find()) {
            groupBy = g.group(1);
            where = where.substring(0, g.start());
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        // Rows are matched whatever the URI, so a query on the images collection also returns
        // video rows, unlike the real provider, which keeps each collection to its own media type.
        for (Map<String, Object> row : rows) {
            if (where.isEmpty() || new Expr(where, selectionArgs, row).eval()) hits.add(row);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            // Only the first ORDER BY column and its direction are read, so a second sort key is
            // ignored, whereas SQL orders by every key listed.
            String[] s = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> c = Comparator.comparing(r -> String.valueOf(r.get(s[0])),
                    (a, b) -> compare(a, b));
            hits.sort(s.length > 1 && s[1].equalsIgnoreCase("DESC") ? c.reversed() : c);
        }
        List<List<Map<String, Object>>> groups = new ArrayList<>();
        Map<Object, List<Map<String, Object>>> byKey = new LinkedHashMap<>();
        for (Map<String, Object> row : hits) {
            if (groupBy == null) {
                List<Map<String, Object>> one = new ArrayList<>();
                one.add(row);
                groups.add(one);
            } else {
                byKey.computeIfAbsent(row.get(groupBy), k -> {
                    List<Map<String, Object>> l = new ArrayList<>();
                    groups.add(l);
                    return l;
                }).add(row);
            }
        }
        // With no projection the cursor gets the keys of the first inserted row, not every column
        // of the media table as the real provider gives.
        String[] columns = projection != null ? projection : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Matcher as = Pattern.compile("(?i).*\\s+AS\\s+(\\w+)$").matcher(columns[i].trim());
            names[i] = as.matches() ? as.group(1) : columns[i].trim();
        }
        MatrixCursor out = new MatrixCursor(names);
        for (List<Map<String, Object>> group : groups) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = columns[i].trim().toUpperCase().startsWith("COUNT(") ? (Object) group.size() : group.get(0).get(columns[i].trim());
            }
            out.addRow(values);
        }
        return out;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> selection == null || new Expr("(" + selection + ")", selectionArgs, row).eval());
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update changes no row and returns 0, unlike the real provider, which writes the values
        // into matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** The WHERE clauses the loaders send: column comparisons with ? or literals, AND / OR and parentheses. */
    private static final class Expr {
        private final List<String> tokens = new ArrayList<>();
        private final String[] args;
        private final Map<String, Object> row;
        private int at, arg;

        Expr(String sql, String[] args, Map<String, Object> row) {
            Matcher m = Pattern.compile("\\(|\\)|>=|<=|!=|<>|=|>|<|\\?|'[^']*'|[\\w.]+").matcher(sql);
            while (m.find()) tokens.add(m.group());
            this.args = args;
            this.row = row;
        }

        boolean eval() {
            return or();
        }

        private boolean or() {
            boolean v = and();
            while (at < tokens.size() && tokens.get(at).equalsIgnoreCase("OR")) {
                at++;
                v |= and();
            }
            return v;
        }

        private boolean and() {
            boolean v = term();
            while (at < tokens.size() && tokens.get(at).equalsIgnoreCase("AND")) {
                at++;
                v &= term();
            }
            return v;
        }

        private boolean term() {
            if (tokens.get(at).equals("(")) {
                at++;
                boolean v = or();
                at++;
                return v;
            }
            Object have = row.get(tokens.get(at++));
            String op = tokens.get(at++);
            String t = tokens.get(at++);
            String want = t.equals("?") ? args[arg++] : t.startsWith("'") ? t.substring(1, t.length() - 1) : t;
            if (have == null) return false;
            int c = compare(String.valueOf(have), want);
            switch (op) {
                case "=": return c == 0;
                case "!=": case "<>": return c != 0;
                case ">": return c > 0;
                case "<": return c < 0;
                case ">=": return c >= 0;
                // Any other operator, such as LIKE, falls here and acts as <=, whereas SQLite
                // applies the operator itself.
                default: return c <= 0;
            }
        }
    }
}
