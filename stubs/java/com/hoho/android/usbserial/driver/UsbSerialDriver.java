/*
 * Stand-in for usb-serial-for-android's UsbSerialDriver (com.hoho.android.usbserial.driver, not
 * served): a driver for one attached USB device and its serial ports; the members the app calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
