package com.edu.attend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.edu.attend.Host;
import com.edu.attend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void shortSerialIsRefused() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_serial)).setText("ATT0001");
        register.findViewById(R.id.btn_reg).performClick();
        Host.run(500);
        assertEquals("请输入正确的9位数设备序列号", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
    }
}
