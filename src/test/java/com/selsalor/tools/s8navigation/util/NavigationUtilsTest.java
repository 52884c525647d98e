/*
 * Checks under Robolectric that NavigationUtils.getHideDelaySeconds turns each value of the
 * auto-hide list into the number of seconds its matching entry begins with.
 */
package com.selsalor.tools.s8navigation.util;

import com.selsalor.tools.s8navigation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selsalor.tools.s8navigation.fragment.SettingsScreensTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    // Rule: list item i of the auto-hide time means entry i's seconds.
    @Test
    public void hideDelayFollowsEntries() {
        String[] entries = app().getResources().getStringArray(R.array.listTimeHideEntries);
        String[] values = app().getResources().getStringArray(R.array.listTimeHideValues);
        assertEquals(entries.length, values.length);
        // Entry 0 must give 0 whatever its text says. Any other entry is read by its first
        // space-separated word, so an entry such as "10 s" expects 10. The entry text doubles as
        // the failure message.
        for (int i = 0; i < entries.length; i++)
            assertEquals(entries[i], i == 0 ? 0 : Integer.parseInt(entries[i].split(" ")[0]),
                    NavigationUtils.getHideDelaySeconds(Integer.parseInt(values[i])));
    }
}
