/*
 * Stand-in for usb-serial-for-android's Ch34xSerialDriver (com.hoho.android.usbserial.driver, not
 * served): one port whose writes go through the connection's bulkTransfer on the device's bulk
 * OUT endpoint. No chip set-up is sent: setParameters only keeps the baud rate, and a port
 * writes once it is open and set.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class Ch34xSerialDriver implements UsbSerialDriver {

    static final int VENDOR_ID = 0x1A86;
    static final int PRODUCT_ID = 0x7523;

    private final UsbDevice device;
    private final UsbSerialPort port = new Ch340SerialPort();

    public Ch34xSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class Ch340SerialPort implements UsbSerialPort {

        private UsbDeviceConnection connection;
        private UsbEndpoint writeEndpoint;
        private int baudRate;

        @Override
        public UsbSerialDriver getDriver() {
            return Ch34xSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (!connection.claimInterface(usbInterface, true)) {
                    throw new IOException("Could not claim interface " + i);
                }
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        writeEndpoint = endpoint;
                    }
                }
            }
            if (writeEndpoint == null) {
                throw new IOException("No bulk OUT endpoint");
            }
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Already closed");
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                connection.releaseInterface(device.getInterface(i));
            }
            connection.close();
            connection = null;
            baudRate = 0;
        }

        /**
         * dataBits, stopBits and parity are ignored and nothing reaches the chip; the library's
         * CH34x port programs them by control transfers, rejects unsupported values and throws
         * IllegalArgumentException for a bad baud rate, not IOException.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (connection == null) {
                throw new IOException("Not open");
            }
            if (baudRate <= 0) {
                throw new IOException("Invalid baud rate " + baudRate);
            }
            this.baudRate = baudRate;
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            // In the library, open already sets a default baud rate, so writing works right after
            // open; here it needs setParameters first.
            if (connection == null || baudRate == 0) {
                throw new IOException("Not open");
            }
            int offset = 0;
            while (offset < src.length) {
                int length = Math.min(src.length - offset, writeEndpoint.getMaxPacketSize());
                int written = connection.bulkTransfer(writeEndpoint, src, offset, length, timeout);
                if (written <= 0) {
                    throw new IOException("Error writing " + length + " bytes at offset " + offset);
                }
                offset += written;
            }
        }
    }
}
