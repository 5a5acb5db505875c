package org.dravarex.simplemap.example;

import org.dravarex.simplemap.datasource.LinkRecord;
import org.dravarex.simplemap.datasource.SimpleMapDataSource;
import org.dravarex.simplemap.datasource.SimpleMapDataSourceFactory;
import org.locationtech.jts.geom.Coordinate;

/**
 * Example caller: prints the links near a point.
 * Arguments: a SpatiaLite file path or a jdbc:postgresql URL, then lon, lat and a distance in meters.
 */
public class NearbyLinks {
    public static void main(String[] args) {
        SimpleMapDataSourceFactory factory = new SimpleMapDataSourceFactory();
        // Only the jdbc:postgresql: prefix selects PostGIS. Anything else, including a
        // jdbc:sqlite: URL, goes to createSqlite, which accepts both forms.
        SimpleMapDataSource map = args[0].startsWith("jdbc:postgresql:")
                ? factory.createPostgres(args[0]) : factory.createSqlite(args[0]);
        // x is longitude, y latitude. Missing or non-numeric arguments throw before any query
        // runs.
        Coordinate point = new Coordinate(Double.parseDouble(args[1]), Double.parseDouble(args[2]));
        for (LinkRecord link : map.getNearbyLinkRecords(point, Double.parseDouble(args[3]))) {
            System.out.println(link.getId() + " " + link.getStartId() + " -> " + link.getEndId() + " "
                    + link.getDirection() + " " + link.getFunctionalRoadClass() + " " + link.getFormOfWay()
                    + " " + link.getLength() + " m " + link.getGeometry());
        }
    }
}
