/*
 * Stand-in for usb-serial-for-android's UsbSerialProber (com.hoho.android.usbserial.driver, not
 * served): the default prober knows the CH34x chip (vendor 0x1A86, product 0x7523) only.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    /** A driver for each attached device with a known vendor and product id. */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // The library's default prober also matches FTDI, CP21xx, Prolific and CDC ACM chips;
            // here only this one pair.
            if (device.getVendorId() == Ch34xSerialDriver.VENDOR_ID && device.getProductId() == Ch34xSerialDriver.PRODUCT_ID) {
                drivers.add(new Ch34xSerialDriver(device));
            }
        }
        return drivers;
    }
}
