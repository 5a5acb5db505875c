/*
 * One road link read from storage: the ids of the junctions at its two ends, its decoded attribute
 * enums, its stored length and its line geometry.
 */
package org.dravarex.simplemap.datasource;

import org.locationtech.jts.geom.LineString;
import org.dravarex.map.FormOfWay;
import org.dravarex.map.FunctionalRoadClass;
import org.dravarex.simplemap.Direction;

public interface LinkRecord {
    String getId();

    String getStartId();

    String getEndId();

    Direction getDirection();

    FunctionalRoadClass getFunctionalRoadClass();

    FormOfWay getFormOfWay();

    double getLength();
    
    LineString getGeometry();
}
