/*
 * Runs every inherited station screen test on Radio165759, keeping all default hooks.
 */
package com.calteto.bladi.nouvelle.version;

/** Radio165759 through the eight jobs and the shared rules of RadioScreenTest. */
public class Radio165759Test extends RadioScreenTest<Radio165759> {

    public Radio165759Test() {
        super(Radio165759.class);
    }
}
