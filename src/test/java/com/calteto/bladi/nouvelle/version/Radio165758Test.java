/*
 * Runs every inherited station screen test on Radio165758, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165758 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165758Test extends RadioScreenTest<Radio165758> {

    public Radio165758Test() {
        super(Radio165758.class);
    }
}
