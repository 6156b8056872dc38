/*
 * Runs every inherited station screen test on Radio165757, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165757 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165757Test extends RadioScreenTest<Radio165757> {

    public Radio165757Test() {
        super(Radio165757.class);
    }
}
