/*
 * Runs every inherited station screen test on Radio165760, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165760 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165760Test extends RadioScreenTest<Radio165760> {

    public Radio165760Test() {
        super(Radio165760.class);
    }
}
