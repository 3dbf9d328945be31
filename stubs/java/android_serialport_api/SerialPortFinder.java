/*
 * Stand-in for android_serialport_api.SerialPortFinder (not served): the serial drivers named in
 * /proc/tty/drivers (lines whose type is "serial") and the device files under /dev that start
 * with each driver's device root.
 */
package android_serialport_api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {

    private static final String TAG = "SerialPort";

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // name, device root, major, minor range, type
                String[] w = line.trim().split(" +");
                if (w.length < 5 || !w[w.length - 1].equals("serial") || files == null) {
                    continue;
                }
                for (File file : files) {
                    if (file.getAbsolutePath().startsWith(w[w.length - 4])) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return paths.toArray(new String[0]);
    }
}
