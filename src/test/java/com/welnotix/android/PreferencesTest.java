package com.welnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnotix.android.framework.storage.environment.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void storedValuesAreReadBackFromTheDefaultPreferences() {
        Preferences.init(RuntimeEnvironment.getApplication());
        assertFalse(Preferences.containsKey("nickname"));
        Preferences.edit().putString("nickname", "star").putInt("level", 3).commit();
        assertTrue(Preferences.containsKey("nickname"));
        assertEquals("star", Preferences.getStringPref("nickname", null));
        assertEquals(3, Preferences.getIntPref("level", 0));
    }
}
