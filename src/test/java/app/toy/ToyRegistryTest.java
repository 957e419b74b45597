/*
 * Checks that ToyRegistry maps a device code's prefix to its model, and returns 703 for an unknown
 * prefix and for null.
 */
package app.toy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToyRegistryTest {

    @Test
    public void deviceCodeSelectsItsModelAndUnknownCodesTheDefault() {
        assertEquals("705", ToyRegistry.modelForPrefix("705000").getModel());
        assertEquals("703", ToyRegistry.modelForPrefix("703002").getModel());
        assertEquals("703", ToyRegistry.modelForPrefix("999000").getModel());
        assertEquals("703", ToyRegistry.modelFor(null).getModel());
    }
}
