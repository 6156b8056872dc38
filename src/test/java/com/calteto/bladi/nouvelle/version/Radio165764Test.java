/*
 * Runs every inherited station screen test on Radio165764, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165764 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165764Test extends RadioScreenTest<Radio165764> {

    public Radio165764Test() {
        super(Radio165764.class);
    }
}
