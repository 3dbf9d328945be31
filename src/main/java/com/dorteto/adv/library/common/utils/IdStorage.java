/*
 * Keeps one persistent random ID for the app in a file named after the package name without dots,
 * stored both in internal files and in external storage. getUniqueId decides which copy wins: an
 * existing external copy is read and copied inward, otherwise the internal copy is loaded or
 * created from SignatureUtils.getUUID and copied outward. The file helpers read and write the
 * whole ID as raw bytes in the platform default charset. A standalone md5 helper hashes strings to
 * lowercase hex.
 */
package com.dorteto.adv.library.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public class IdStorage {

    /**
     * Synchronized so that, within this process, two callers cannot both find no file and each
     * create a different ID; any exception, such as storage being unreachable, returns an empty
     * string.
     */
    public synchronized static String getUniqueId(Context context) {
        String htilId = "";
        try {
            // For a package a.b.c the file is named abc.
            String PREFS_FILE = context.getPackageName().replace(".", "");
            String ExternalSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            File externalFile = new File(ExternalSDCardPath, PREFS_FILE);

            File internalFile = new File(context.getFilesDir(), PREFS_FILE);

            File appDir = context.getExternalFilesDir(null);

            // The app-specific external directory replaces the shared storage root whenever it is
            // available, so the shared-root path is used only when getExternalFilesDir returns
            // null.
            if (appDir != null) {
                String appDirPath = appDir.getAbsolutePath();
                externalFile = new File(appDirPath, PREFS_FILE);
            }

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!externalFile.exists()) {
                    // On first use with media mounted, the internal ID, whether new or existing,
                    // is mirrored to external storage; a failed external write is only logged.
                    htilId = loadOrCreateId(internalFile, PREFS_FILE);
                    if (htilId == null) {
                        htilId = "";
                    }
                    try {
                        writeFile(externalFile, htilId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An existing external ID overrides the internal one, and the internal file is
                    // rewritten to match.
                    htilId = readStoredId(externalFile);
                    if (htilId == null) {
                        htilId = "";
                    }
                    try {
                        writeFile(internalFile, htilId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without mounted external storage, only the internal copy is used.
                htilId = loadOrCreateId(internalFile, PREFS_FILE);
            }
        } catch (Exception e) {
            return "";
        }
        return htilId;
    }

    private static String readStoredId(File externalFile) {
        try {
            return readFile(externalFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String loadOrCreateId(File internalFile, String PREFS_FILE) {
        // Creates and saves a fresh UUID when no internal file exists; an I/O failure gives an
        // empty string.
        String id = "";
        try {
            if (!internalFile.exists()) {
                id = SignatureUtils.getUUID();
                writeFile(internalFile, id);
            } else {
                id = readFile(internalFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");

        // Reads the whole file at once; the length is cast to int, so the file must be small.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);

    }

    private static void writeFile(File file, String id) throws IOException {
        // createNewFile does nothing if the file already exists; the stream then overwrites any
        // earlier contents.
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(id.getBytes());
        out.close();
    }

    public static String md5(String s) {
        try {
            //获取MD5数字算法实例
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            //创建一个strBuffer进行添加
            StringBuffer hexString = new StringBuffer();
            //循环messageDigest转成16
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, and a leading 0 is added
                // below 0x10 so every byte gives two hex digits, e.g. 0x05 becomes 05.
                int digit = (int) messageDigest[i] & 0xFF;
                if (digit < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(digit));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
