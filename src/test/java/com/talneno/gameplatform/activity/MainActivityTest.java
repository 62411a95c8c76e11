package com.talneno.gameplatform.activity;

import static org.junit.Assert.assertNotNull;

import com.talneno.gameplatform.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void starts() {
        MainActivity activity = AppHost.startMain().get();
        assertNotNull(activity);
    }
}
