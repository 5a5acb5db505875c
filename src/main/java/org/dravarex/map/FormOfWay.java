package org.dravarex.map;

/**
 * The physical form of a road, as AttributeMapper maps codes 0 to 7.
 */
public enum FormOfWay {
    /**
     * Declaration order is the code order: the test checks values()[code], so inserting or
     * reordering constants shifts every mapping.
     */
    UNDEFINED,
    MOTORWAY,
    MULTIPLE_CARRIAGEWAY,
    SINGLE_CARRIAGEWAY,
    ROUNDABOUT,
    TRAFFIC_SQUARE,
    SLIP_ROAD,
    OTHER
}
