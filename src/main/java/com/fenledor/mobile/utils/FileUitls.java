/*
 * Stores one string in a text file at the root of external storage and reads it back, and does
 * each only while the storage state is mounted. The file name is built from the game package name,
 * so each package gets its own file. A write replaces the whole file, and a read joins its lines
 * into one string.
 */
package com.fenledor.mobile.utils;

import android.os.Environment;
import android.util.Log;

import com.fenledor.mobile.base.ZwBaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileUitls {

    private String sd = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * The leading slash is needed because the name is appended straight onto the storage
     * directory's canonical path. The package value is captured once, when this class is first
     * initialised, so a later change to gGame_pkg does not change the name.
     */
    private static final String FILENAME = "/" + ZwBaseInfo.gGame_pkg
            + "zongyoudata.txt";

    public static void writeSDcard(String str) {

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                // FileOutputStream is opened without append mode, so each call truncates and
                // overwrites the previous contents; the bytes use the platform default charset.
                try (FileOutputStream fos = new FileOutputStream(
                        sdCardDir.getCanonicalPath() + FILENAME)) {
                    fos.write(str.getBytes());
                }
            } else {
                Log.e("TAG", "SD卡不存在！！");
            }
        } catch (Exception e) {
            // Any failure is only printed, so the caller gets no signal that the write did not
            // happen.
            e.printStackTrace();
        }
    }

    public static String readSDcard() {
        StringBuffer sb = new StringBuffer();
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                File file = new File(
                        Environment.getExternalStorageDirectory()
                                .getCanonicalPath() + FILENAME);
                if (!file.exists()) {
                    file.exists();
                }
                if (file.exists()) {
                    try (FileInputStream fis = new FileInputStream(file);
                         BufferedReader reader = new BufferedReader(
                                 new InputStreamReader(fis))) {
                        String line = null;
                        // readLine strips line terminators, so a multi-line file comes back as one
                        // string with its line breaks removed; e.g. "a\nb" reads as "ab".
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Null is returned when storage is not mounted, when the file does not exist, or when
        // reading throws; an existing empty file yields "".
        return null;
    }

}
