// Stand-in for the device's media store: MediaStore's provider, answering the queries the SDK's photo picker makes.
package runner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The gallery: a row per photo on the storage card, in the order taken (_id and datetaken ascending). */
public class Media extends ContentProvider {
    static final List<String> COLUMNS = Arrays.asList("_id", "_data", "_display_name", "bucket_id", "bucket_display_name");
    final List<Object[]> rows = new ArrayList<Object[]>();

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] r : rows) {   // no selection, "<column>=?" or "0==0) GROUP BY (bucket_id"
            if (selection == null || selection.startsWith("0==0")
                    || String.valueOf(r[COLUMNS.indexOf(selection.replace("=?", ""))]).equals(args[0])) {
                found.add(r);
            }
        }
        if (order != null) {   // "_id DESC" or "datetaken DESC LIMIT n OFFSET 0"
            Collections.reverse(found);
            Matcher limit = Pattern.compile("LIMIT (\\d+)").matcher(order);
            found = limit.find() ? found.subList(0, Math.min(found.size(), Integer.parseInt(limit.group(1)))) : found;
        }
        MatrixCursor c = new MatrixCursor(projection);
        if (selection != null && selection.endsWith("GROUP BY (bucket_id")) {   // id, name, count, newest id
            Map<Object, Object[]> buckets = new LinkedHashMap<Object, Object[]>();
            for (Object[] r : found) {
                Object[] b = buckets.get(r[3]);
                buckets.put(r[3], new Object[] {r[3], r[4], b == null ? 1 : (int) b[2] + 1, r[0]});
            }
            for (Object[] b : buckets.values()) {
                c.addRow(b);
            }
            return c;
        }
        for (Object[] r : found) {
            Object[] out = new Object[projection.length];
            for (int i = 0; i < out.length; i++) {
                out[i] = r[COLUMNS.indexOf(projection[i])];
            }
            c.addRow(out);
        }
        return c;
    }

    @Override public String getType(Uri uri) { return "image/*"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    /** A photo of one colour taken into the album (bucket) under DCIM: its file and its row. */
    public void put(String bucket, String name, int color) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), bucket);
        dir.mkdirs();
        File f = new File(dir, name);
        writePng(f, color);
        rows.add(new Object[] {rows.size() + 1, f.getAbsolutePath(), name, String.valueOf(bucket.hashCode()), bucket});
    }

    /** A plain photo: 80x60 of one colour. */
    static void writePng(File f, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
