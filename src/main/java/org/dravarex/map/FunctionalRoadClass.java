package org.dravarex.map;

/**
 * The importance of a road, FRC_0 the most important, as AttributeMapper maps codes 0 to 7.
 */
public enum FunctionalRoadClass {
    /**
     * Declaration order is the code order: the test checks values()[code], so constants must stay
     * FRC_0 to FRC_7.
     */
    FRC_0,
    FRC_1,
    FRC_2,
    FRC_3,
    FRC_4,
    FRC_5,
    FRC_6,
    FRC_7
}
