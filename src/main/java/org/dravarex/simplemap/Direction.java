package org.dravarex.simplemap;

/**
 * The direction in which a link may be travelled, relative to its geometry, as AttributeMapper
 * maps codes 1 to 3.
 */
public enum Direction {
    /**
     * Codes start at 1, so BOTH is code 1, and the test checks values()[code - 1]; code 0 is
     * rejected.
     */
    BOTH,
    FORWARD,
    BACKWARD
}
