/*
 * A junction read from storage: its identifier and its point location.
 */
package org.dravarex.simplemap.datasource;

import org.locationtech.jts.geom.Point;

public interface JunctionRecord {
    String getId();

    Point getGeometry();
}
