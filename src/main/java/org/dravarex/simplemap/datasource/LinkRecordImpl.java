/*
 * Immutable value object behind LinkRecord, built by the data sources from a single links row
 * after the AttributeMapper has decoded the three code columns. Lombok derives equals, hashCode
 * and toString from all eight fields.
 */
package org.dravarex.simplemap.datasource;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.locationtech.jts.geom.LineString;
import org.dravarex.map.FormOfWay;
import org.dravarex.map.FunctionalRoadClass;
import org.dravarex.simplemap.Direction;

@EqualsAndHashCode
@ToString
class LinkRecordImpl implements LinkRecord {
    
    private final String id;
    /**
     * Junction id at the link's start. getConnectedLinkRecords matches a junction against this
     * column as well as endId.
     */
    private final String startId;
    private final String endId;
    private final Direction direction;
    private final FunctionalRoadClass functionalRoadClass;
    private final FormOfWay formOfWay;
    /**
     * Taken from the length column as stored, not measured from the geometry, so the two values
     * are independent of each other.
     */
    private final double length;
    private final LineString geometry;

    public LinkRecordImpl(String id, String startId, String endId, Direction direction, FunctionalRoadClass functionalRoadClass, FormOfWay formOfWay, double length, LineString geometry) {
        this.id = id;
        this.startId = startId;
        this.endId = endId;
        this.direction = direction;
        this.functionalRoadClass = functionalRoadClass;
        this.formOfWay = formOfWay;
        this.length = length;
        this.geometry = geometry;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getStartId() {
        return startId;
    }

    @Override
    public String getEndId() {
        return endId;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public FunctionalRoadClass getFunctionalRoadClass() {
        return functionalRoadClass;
    }

    @Override
    public FormOfWay getFormOfWay() {
        return formOfWay;
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public LineString getGeometry() {
        return geometry;
    }
}
