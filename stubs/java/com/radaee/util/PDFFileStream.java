/*
 * Reads a file through a read-only RandomAccessFile as a Document.PDFStream; failures are
 * swallowed and give false, -1 or 0, and write stores nothing and answers 0.
 */
package com.radaee.util;

import com.radaee.pdf.Document;

import java.io.RandomAccessFile;

/**
 * Stand-in for the Radaee PDF SDK's PDFFileStream: a Document.PDFStream over a file, opened
 * read-only (writeable answers false). get_size answers -1 while no file is open.
 */
public class PDFFileStream implements Document.PDFStream {
    private RandomAccessFile file;

    public PDFFileStream() {
    }

    public boolean open(String path) {
        close();
        try {
            file = new RandomAccessFile(path, "r");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (Exception e) {
            }
            file = null;
        }
    }

    @Override
    public boolean writeable() {
        return false;
    }

    @Override
    public int get_size() {
        try {
            return file == null ? -1 : (int) file.length();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int read(byte[] data) {
        try {
            return file == null ? 0 : Math.max(file.read(data), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int write(byte[] data) {
        return 0;
    }

    @Override
    public void seek(int pos) {
        try {
            if (file != null) {
                file.seek(pos);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int tell() {
        try {
            return file == null ? 0 : (int) file.getFilePointer();
        } catch (Exception e) {
            return 0;
        }
    }
}
