package com.radaee.pdf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Radaee PDF SDK's Document: OpenStream reads the whole stream and answers 0 for
 * a PDF (starts with "%PDF-"), -3 (damaged/invalid) for anything else and -10 (access denied /
 * bad path) when the stream cannot be read. Nothing is rendered.
 */
public class Document {
    /** Stand-in for the SDK's stream interface (implemented by com.radaee.util.PDFFileStream). */
    public interface PDFStream {
        boolean writeable();

        int get_size();

        int read(byte[] data);

        int write(byte[] data);

        void seek(int pos);

        int tell();
    }

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private String text;

    public Document() {
    }

    public int OpenStream(PDFStream stream, String password) {
        Close();
        int size = stream == null ? -1 : stream.get_size();
        if (size < 0) {
            return -10;
        }
        byte[] data = new byte[size];
        stream.seek(0);
        int read = 0;
        while (read < size) {
            byte[] part = new byte[size - read];
            int n = stream.read(part);
            if (n <= 0) {
                break;
            }
            System.arraycopy(part, 0, data, read, n);
            read += n;
        }
        String content = new String(data, 0, read, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (!content.startsWith("%PDF-")) {
            return -3;
        }
        text = content;
        return 0;
    }

    /** Number of page objects ("/Type /Page", not "/Pages"); 0 when nothing is open. */
    public int GetPageCount() {
        if (text == null) {
            return 0;
        }
        int count = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }

    public void Close() {
        text = null;
    }
}
