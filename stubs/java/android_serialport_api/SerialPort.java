/*
 * Stand-in for android_serialport_api.SerialPort (not served; the original opens the tty through
 * its own JNI library): the device file opened as plain streams. The line settings are left as
 * they are (a pty made raw by socat, as the thermometer stand-in does, needs none).
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    /**
     * No access check is made: an unopenable device throws FileNotFoundException here, whereas the
     * library's SerialPort throws SecurityException.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() throws IOException {
        try {
            inputStream.close();
        } finally {
            outputStream.close();
        }
    }
}
