/*
 * Reads links and junctions from a PostGIS database through a JDBC DataSource, which is a Hikari
 * pool when the factory builds it. Every public method borrows a connection, runs one prepared
 * query, turns each row into a record with createLinkRecord or createJunctionRecord, and closes
 * the connection through try-with-resources. @SneakyThrows lets SQLException and the WKB
 * ParseException escape without being declared. All link queries select the same eight columns in
 * the same order, which is the order createLinkRecord reads them by index.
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

class PostgresSimpleMapDataSource implements SimpleMapDataSource {
    private final DataSource dataSource;
    private final AttributeMapper attributeMapper;
    
    PostgresSimpleMapDataSource(DataSource dataSource, AttributeMapper attributeMapper) {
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
                         "direction, frc, fow, length, ST_AsBinary(geom)\n" +
                         "FROM links\n" +
                         "WHERE geom && ST_Buffer(ST_MakePoint(?, ?)::geography, ?)::geometry";
            PreparedStatement stmt = connection.prepareStatement(sql);
            // X and Y go to ST_MakePoint in that order, and the geography cast reads them as
            // longitude then latitude.
            stmt.setDouble(1, coordinate.getX());
            stmt.setDouble(2, coordinate.getY());
            stmt.setDouble(3, maxDistance);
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
                         "direction, frc, fow, length, ST_AsBinary(geom)\n" +
                         "FROM links\n" +
                         "WHERE geom && ST_MakeEnvelope(?, ?, ?, ?)::geometry";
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
                         "direction, frc, fow, length, ST_AsBinary(geom)\n" +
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
                         "ST_AsBinary(geom)\n" +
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
        return dataSource.getConnection();
    }
    
    private JunctionRecord createJunctionRecord(ResultSet resultSet) throws SQLException, ParseException {
        String id = resultSet.getString(1);
        byte[] geometry = resultSet.getBytes(2);
        // The WKB is decoded with a new reader on each call. A stored geometry that is not a point
        // fails this cast with a ClassCastException.
        return new JunctionRecordImpl(id, (Point) new WKBReader().read(geometry));
    }

    private LinkRecord createLinkRecord(ResultSet resultSet) throws SQLException, ParseException {
        String id = resultSet.getString(1);
        String startId = resultSet.getString(2);
        String endId = resultSet.getString(3);
        // getInt yields 0 for SQL NULL. The AttributeMapper maps 0 to FRC_0 for class and to
        // UNDEFINED for form, but rejects it for direction.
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
