/*
 * Reads links and junctions from a SpatiaLite database through a JDBC DataSource. Each public
 * method opens a connection, loads the mod_spatialite extension on it, runs one prepared query,
 * maps the rows to records and closes the connection through try-with-resources. Spatial lookups
 * first take rowids from the SpatialIndex virtual table, which matches stored bounding rectangles
 * against a BuildMbr frame, and only then read the matching links rows. Every link query lists its
 * columns in the index order createLinkRecord uses, and @SneakyThrows lets checked SQL and WKB
 * exceptions escape without being declared.
 */
package org.dravarex.simplemap.datasource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

class SqliteSimpleMapDataSource implements SimpleMapDataSource {
    private final DataSource dataSource;
    private final AttributeMapper attributeMapper;
    
    SqliteSimpleMapDataSource(DataSource dataSource, AttributeMapper attributeMapper) {
        this.dataSource = dataSource;
        this.attributeMapper = attributeMapper;
    }

    @Override
    @SneakyThrows
    public List<LinkRecord> getNearbyLinkRecords(Coordinate coordinate, double maxDistance) {
        try (Connection connection = createConnection()) {
            String sql = "SELECT id,\n" +
                         "start_id,\n" +
                         "end_id,\n" +
                         "direction, frc, fow, length, AsBinary(geom),\n" +
                         "ST_Distance(MakePoint(?, ?), geom, 0) AS distance\n" +
                         "FROM links\n" +
                         "WHERE rowid IN (\n" +
                         "SELECT rowid\n" +
                         "FROM SpatialIndex\n" +
                         "WHERE f_table_name = 'links' AND search_frame = BuildMbr(?, ?, ?, ?))\n" +
                         "AND distance <= ?";
            PreparedStatement stmt = connection.prepareStatement(sql);
            stmt.setDouble(1, coordinate.getX());
            stmt.setDouble(2, coordinate.getY());
            // Candidate links are pre-filtered by the spatial index using a fixed box around the coordinate
            stmt.setDouble(3, coordinate.getX() - 0.01);
            // For coordinate (10.0, 50.0) the frame is BuildMbr(9.99, 49.99, 10.01, 50.01), in the
            // same units as the stored coordinates.
            stmt.setDouble(4, coordinate.getY() - 0.01);
            stmt.setDouble(5, coordinate.getX() + 0.01);
            stmt.setDouble(6, coordinate.getY() + 0.01);
            // Bound to the final placeholder and compared against the distance column.
            stmt.setDouble(7, maxDistance);
            ResultSet resultSet = stmt.executeQuery();
            List<LinkRecord> linkRecords = new ArrayList<>();
            while (resultSet.next()) {
                LinkRecord linkRecord = createLinkRecord(resultSet);
                linkRecords.add(linkRecord);
            }
            return linkRecords;
        }
    }

    @Override
    @SneakyThrows
    public List<LinkRecord> getLinkRecordsInBounds(Envelope envelope) {
        try (Connection connection = createConnection()) {
            String sql = "SELECT id,\n" +
                         "start_id,\n" +
                         "end_id,\n" +
                         "direction, frc, fow, length, AsBinary(geom)\n" +
                         "FROM links\n" +
                         "WHERE rowid IN (\n" +
                         "SELECT rowid\n" +
                         "FROM SpatialIndex\n" +
                         "WHERE f_table_name = 'links' AND search_frame = BuildMbr(?, ?, ?, ?))\n";

            PreparedStatement stmt = connection.prepareStatement(sql);
            stmt.setDouble(1, envelope.getMinX());
            stmt.setDouble(2, envelope.getMinY());
            stmt.setDouble(3, envelope.getMaxX());
            stmt.setDouble(4, envelope.getMaxY());
            ResultSet resultSet = stmt.executeQuery();
            List<LinkRecord> linkRecords = new ArrayList<>();
            while (resultSet.next()) {
                LinkRecord linkRecord = createLinkRecord(resultSet);
                linkRecords.add(linkRecord);
            }
            return linkRecords;
        }
    }

    @Override
    @SneakyThrows
    public List<LinkRecord> getConnectedLinkRecords(String junctionId) {
        try (Connection connection = createConnection()) {
            String sql = "SELECT id,\n" +
                         "start_id,\n" +
                         "end_id,\n" +
                         "direction, frc, fow, length, AsBinary(geom)\n" +
                         "FROM links\n" +
                         "WHERE start_id = ? OR end_id= ?";
            PreparedStatement stmt = connection.prepareStatement(sql);
            stmt.setString(1, junctionId);
            stmt.setString(2, junctionId);
            ResultSet resultSet = stmt.executeQuery();
            List<LinkRecord> linkRecords = new ArrayList<>();
            while (resultSet.next()) {
                LinkRecord linkRecord = createLinkRecord(resultSet);
                linkRecords.add(linkRecord);
            }
            return linkRecords;
        }
    }

    @Override
    @SneakyThrows
    public JunctionRecord getJunctionRecord(String junctionId) {
        try (Connection connection = createConnection()) {
            String sql = "SELECT id,\n" +
                         "AsBinary(geom)\n" +
                         "FROM junctions\n" +
                         "WHERE id = ?";
            PreparedStatement stmt = connection.prepareStatement(sql);
            stmt.setString(1, junctionId);
            ResultSet resultSet = stmt.executeQuery();
            if (!resultSet.next()) {
                return null;
            }
            return createJunctionRecord(resultSet);
        }
    }

    private Connection createConnection() throws SQLException {
        // SQLite extensions are loaded per connection, so each connection must run LOAD_EXTENSION
        // before any spatial function is used. This works only because the factory enabled
        // extension loading in the config.
        Connection connection = dataSource.getConnection();
        try (PreparedStatement stmt = connection.prepareStatement("SELECT LOAD_EXTENSION('mod_spatialite')")) {
            stmt.execute();
        } catch (SQLException e) {
            // Closing here keeps a connection whose extension failed to load from leaking, because
            // the caller's try-with-resources never receives it.
            connection.close();
            throw e;
        }
        return connection;
    }
    
    private JunctionRecord createJunctionRecord(ResultSet resultSet) throws SQLException, ParseException {
        String id = resultSet.getString(1);
        byte[] geometry = resultSet.getBytes(2);
        // A stored geometry that is not a point fails this cast with a ClassCastException.
        return new JunctionRecordImpl(id, (Point) new WKBReader().read(geometry));
    }

    private LinkRecord createLinkRecord(ResultSet resultSet) throws SQLException, ParseException {
        String id = resultSet.getString(1);
        String startId = resultSet.getString(2);
        String endId = resultSet.getString(3);
        // getInt returns 0 for SQL NULL. AttributeMapper rejects 0 as a direction, and maps it to
        // FRC_0 and UNDEFINED for the other two codes.
        int direction = resultSet.getInt(4);
        int functionalRoadClass = resultSet.getInt(5);
        int formOfWay = resultSet.getInt(6);
        double length = resultSet.getDouble(7);
        byte[] geometry = resultSet.getBytes(8);
        return new LinkRecordImpl(id, startId, endId, attributeMapper.getDirection(direction), 
                                  attributeMapper.getFunctionalRoadClass(functionalRoadClass),
                                  attributeMapper.getFormOfWay(formOfWay), 
                                  length, (LineString) new WKBReader().read(geometry));
    }
}
