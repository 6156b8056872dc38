/*
 * Runs every inherited station screen test on Radio165761, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165761 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165761Test extends RadioScreenTest<Radio165761> {

    public Radio165761Test() {
        super(Radio165761.class);
    }
}
