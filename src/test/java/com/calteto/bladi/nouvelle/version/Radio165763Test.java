/*
 * Runs every inherited station screen test on Radio165763, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165763 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165763Test extends RadioScreenTest<Radio165763> {

    public Radio165763Test() {
        super(Radio165763.class);
    }
}
