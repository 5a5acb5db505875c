/*
 * Immutable holder for one junction row. Lombok generates equals, hashCode and toString over both
 * fields, so two records with equal id and geometry compare equal.
 */
package org.dravarex.simplemap.datasource;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.locationtech.jts.geom.Point;

@EqualsAndHashCode
@ToString
class JunctionRecordImpl implements JunctionRecord {
    
    private final String id;
    private final Point geometry;

    public JunctionRecordImpl(String id, Point geometry) {
        this.id = id;
        this.geometry = geometry;
    }
    
    @Override
    public String getId() {
        return id;
    }

    @Override
    public Point getGeometry() {
        return geometry;
    }
}
