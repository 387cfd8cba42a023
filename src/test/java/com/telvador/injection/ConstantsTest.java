/*
 * Checks Constants.getLevelName against fixed pairs of area name and floor label, for positive
 * floors, negative floors and out-of-range floors.
 */
package com.telvador.injection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConstantsTest {

    @Test
    public void levelNamesFollowTheAreasAndHiddenAreaKIsNamedForAreaK() {
        assertArrayEquals(new String[] {"Prison", "Floor 0"}, Constants.getLevelName(0));
        // Floor 20 is labelled Floor 10, and floor 23 is labelled Floor 3 with its own area name.
        assertArrayEquals(new String[] {"Dark Lab", "Floor 10"}, Constants.getLevelName(20));
        assertArrayEquals(new String[] {"Armory", "Floor 3"}, Constants.getLevelName(23));
        assertArrayEquals(new String[] {"Prison", "Floor -1"}, Constants.getLevelName(-1));
        assertArrayEquals(new String[] {"Dark Lab", "Floor -2"}, Constants.getLevelName(-2));
        assertArrayEquals(new String[] {"Executive Offices", "Floor -5"}, Constants.getLevelName(-5));
        // Floors 51 and -6 lie beyond the accepted range, so the method returns null rather than
        // an array.
        assertNull(Constants.getLevelName(51));
        assertNull(Constants.getLevelName(-6));
    }
}
