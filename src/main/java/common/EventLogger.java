package common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A small local event log: the file event_log.txt in the app's files folder, one event a line
 * ("millis TAB name TAB detail", line breaks in the detail written as \n), the newest last.
 * Writes are synchronous so a crash record is on disk before the process ends.
 */
public final class EventLogger {

    private static final String FILE_NAME = "event_log.txt";
    private static final int MAX_LINES = 200;
    private static final Object LOCK = new Object();

    private EventLogger() {
    }

    public static void recordAppStart(Context ctx, String name, String detail) {
        recordEvent(ctx, name, detail);
    }

    public static void recordEvent(Context ctx, String name, String detail) {
        if (ctx == null || name == null) return;
        String line = System.currentTimeMillis() + "\t" + clean(name) + "\t" + clean(detail);
        synchronized (LOCK) {
            Context app = ctx.getApplicationContext();
            File file = new File((app != null ? app : ctx).getFilesDir(), FILE_NAME);
            List<String> lines = read(file);
            lines.add(line);
            if (lines.size() > MAX_LINES) lines = lines.subList(lines.size() - MAX_LINES, lines.size());
            StringBuilder sb = new StringBuilder();
            for (String l : lines) sb.append(l).append('\n');
            try (FileOutputStream out = new FileOutputStream(file, false)) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
    }

    private static List<String> read(File file) {
        List<String> lines = new ArrayList<>();
        if (!file.exists()) return lines;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            String text = new String(data, 0, off, StandardCharsets.UTF_8);
            for (String l : text.split("\n")) {
                if (!l.isEmpty()) lines.add(l);
            }
        } catch (IOException ignored) {
        }
        return lines;
    }

    private static String clean(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n").replace("\t", " ");
    }
}
