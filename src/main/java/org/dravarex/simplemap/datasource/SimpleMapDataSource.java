/*
 * Read-only access to link and junction records, implemented for SQLite with SpatiaLite and for
 * PostgreSQL with PostGIS.
 */
package org.dravarex.simplemap.datasource;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

public interface SimpleMapDataSource {
    List<LinkRecord> getNearbyLinkRecords(Coordinate coordinate, double maxDistance);

    List<LinkRecord> getLinkRecordsInBounds(Envelope envelope);

    List<LinkRecord> getConnectedLinkRecords(String junctionId);

    JunctionRecord getJunctionRecord(String junctionId);
}
