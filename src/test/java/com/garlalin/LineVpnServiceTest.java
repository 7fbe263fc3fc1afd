package com.garlalin;

import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineVpnServiceTest {
    @Test
    public void freshServiceReportsStopped() throws Exception {
        LineVpnService service = Robolectric.buildService(LineVpnService.class).create().get();
        JSONObject status = service.statusJson();
        assertFalse(status.getBoolean("running"));
        assertFalse(status.getBoolean("active"));
    }
}
