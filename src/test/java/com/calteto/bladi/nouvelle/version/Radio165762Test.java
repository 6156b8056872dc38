/*
 * Runs every inherited station screen test on Radio165762, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165762 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165762Test extends RadioScreenTest<Radio165762> {

    public Radio165762Test() {
        super(Radio165762.class);
    }
}
