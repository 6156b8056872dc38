/*
 * Runs every inherited station screen test on Radio165765, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165765 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165765Test extends RadioScreenTest<Radio165765> {

    public Radio165765Test() {
        super(Radio165765.class);
    }
}
