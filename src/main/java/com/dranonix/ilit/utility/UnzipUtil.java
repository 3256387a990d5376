package com.dranonix.ilit.utility;

import com.dranonix.ilit.student.view20.ILITStudentApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip into a folder, keeping the paths the zip carries. Entries that would land
 * outside the folder are refused. The app and the track are not needed for that.
 */
public class UnzipUtil {
    private String zipFile;
    private String location;
    private int track;

    public UnzipUtil(ILITStudentApplication myApp, String zipFile, String location, int track) {
        this.zipFile = zipFile;
        this.location = location;
        this.track = track;
    }

    public void unzip() throws Exception {
        ILITUtility.log("UnzipUtil", "unzip " + zipFile + " (track " + track + ") to " + location);
        File dest = new File(location).getCanonicalFile();
        dest.mkdirs();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buf = new byte[8192];
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                File f = new File(dest, ze.getName()).getCanonicalFile();
                if (!f.getPath().startsWith(dest.getPath() + File.separator))
                    throw new IOException("Zip entry outside the target: " + ze.getName());
                if (ze.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(f);
                try {
                    int n;
                    while ((n = zin.read(buf)) != -1)
                        out.write(buf, 0, n);
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
