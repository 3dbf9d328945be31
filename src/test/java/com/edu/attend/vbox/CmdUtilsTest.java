/*
 * Pins two serial frame encoders by exact hex strings: CmdUtils.getPlayCMD, which frames GBK text
 * into a play command ending in an XOR check byte, and ModusUtil.getCRC, which returns a Modbus
 * CRC-16 as four hex digits, low byte first.
 */
package com.edu.attend.vbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmdUtilsTest {

    @Test
    public void playCommandFrame() {
        // "A你好" in GBK is 41 C4E3 BAC3: 5 bytes, so data length 0B and text length 08;
        // the BCC is the XOR of FD 00 08 01 01 41 C4 E3 BA C3, which is EA.
        assertEquals("FE" + "05" + "03" + "0B" + "FD00080101" + "41C4E3BAC3" + "EA",
                CmdUtils.getPlayCMD("5", "A你好"));
    }

    @Test
    public void crcIsTheModbusCrcOfEveryByteOfTheFrame() {
        // the Modbus example frame 01 03 0000 0001 has CRC 0A84, sent low byte first
        assertEquals("840A", ModusUtil.getCRC("010300000001"));
        // a leading 00 byte and a first byte of 80 or more count as they are
        assertEquals("9F11", ModusUtil.getCRC("00010300000001"));
        assertEquals("51A1", ModusUtil.getCRC("FE0103"));
        // a CRC of one hex digit keeps four
        assertEquals("0800", ModusUtil.getCRC("016000"));
    }
}
