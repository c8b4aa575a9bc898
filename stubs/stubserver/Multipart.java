// Stand-in for the app's own server: reads the multipart/form-data bodies of the upload calls.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a multipart/form-data body into its parts (name, filename or null for a plain field, bytes). */
final class Multipart {
    record Part(String name, String filename, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final byte[] HEAD_END = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    static List<Part> parse(String contentType, byte[] body) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) throw new Store.ApiError(400, "multipart body without boundary");
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // A leading CRLF lets the first delimiter be found like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break; // closing delimiter
            int headEnd = indexOf(data, HEAD_END, start);
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + HEAD_END.length);
            if (next < 0) throw new Store.ApiError(400, "broken multipart body");
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head);
            if (name.find()) {
                parts.add(new Part(name.group(1), filename.find() ? filename.group(1) : null,
                        Arrays.copyOfRange(data, headEnd + HEAD_END.length, next)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] sought, int from) {
        outer:
        for (int i = from; i <= data.length - sought.length; i++) {
            for (int j = 0; j < sought.length; j++) if (data[i + j] != sought[j]) continue outer;
            return i;
        }
        return -1;
    }
}
