/*
 * Round-trips a key-mapping profile through Utils.getProfileContent and Utils.jsonToProfile and
 * compares its keys before and after. It uses putKeys and keysOf from
 * KeyMappingProfileManagerTest, so both tests build and compare the same keys.
 */
package com.talneno.gameplatform.util;

import static com.talneno.gameplatform.key.KeyMappingProfileManagerTest.keysOf;
import static org.junit.Assert.assertEquals;

import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void exportedProfileReadsBackWithTheSameKeys() {
        KeyMappingProfile profile = new KeyMappingProfile();
        profile.init(5, "Shared", 1, 2400, 1080, "P1", "30000", 1, "brand", new ArrayList<>());
        KeyMappingProfileManagerTest.putKeys(profile);
        assertEquals(keysOf(profile), keysOf(Utils.jsonToProfile(Utils.getProfileContent(profile))));
    }
}
