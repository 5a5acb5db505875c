/*
 * Translates the integer codes stored in the links table into the Direction, FunctionalRoadClass
 * and FormOfWay enums. Both data sources call it once per code column for every link row they
 * read. Each method accepts only its listed codes and throws an IllegalArgumentException without a
 * message for any other value, so one bad row aborts the whole query.
 */
package org.dravarex.simplemap.datasource;

import org.dravarex.map.FormOfWay;
import org.dravarex.map.FunctionalRoadClass;
import org.dravarex.simplemap.Direction;

class AttributeMapper {
    
    /**
     * Code 1 means two-way, and 2 and 3 give FORWARD and BACKWARD. There is no case for 0, which
     * JDBC getInt returns for SQL NULL, so 0 is rejected here.
     */
    Direction getDirection(int direction) {
        switch (direction) {
            case 1: return Direction.BOTH;
            case 2: return Direction.FORWARD;
            case 3: return Direction.BACKWARD;
            default: throw new IllegalArgumentException();
        }
    }
    
    FunctionalRoadClass getFunctionalRoadClass(int functionalRoadClass) {
        switch (functionalRoadClass) { 
            case 0: return FunctionalRoadClass.FRC_0;
            case 1: return FunctionalRoadClass.FRC_1;
            case 2: return FunctionalRoadClass.FRC_2;
            case 3: return FunctionalRoadClass.FRC_3;
            case 4: return FunctionalRoadClass.FRC_4;
            case 5: return FunctionalRoadClass.FRC_5;
            case 6: return FunctionalRoadClass.FRC_6;
            case 7: return FunctionalRoadClass.FRC_7;
            default: throw new IllegalArgumentException();
        }
    }
    
    FormOfWay getFormOfWay(int formOfWay) {
        switch (formOfWay) {
            case 0: return FormOfWay.UNDEFINED;
            case 1: return FormOfWay.MOTORWAY;
            case 2: return FormOfWay.MULTIPLE_CARRIAGEWAY;
            case 3: return FormOfWay.SINGLE_CARRIAGEWAY;
            case 4: return FormOfWay.ROUNDABOUT;
            case 5: return FormOfWay.TRAFFIC_SQUARE;
            case 6: return FormOfWay.SLIP_ROAD;
            case 7: return FormOfWay.OTHER;
            default: throw new IllegalArgumentException();
        }
    }
}
