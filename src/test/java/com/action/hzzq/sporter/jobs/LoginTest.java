package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.greendao.LoginUserInfo;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void registeredPhoneLogsIn() throws Exception {
        LoginUserInfo login = logIn("13800000001", "123456");
        assertEquals("13800000001", login.getPhonenumber());
    }
}
