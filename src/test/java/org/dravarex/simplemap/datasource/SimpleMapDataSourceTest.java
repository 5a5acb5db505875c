/*
 * Builds one small road map in both a SpatiaLite file and a PostGIS database before any test runs,
 * then runs each query test against both data sources, so the two backends must return the same
 * records. createMaps runs the schema script, inserts the junction and link rows, and only then
 * opens the data sources through the factory. The parameterized tests reach those sources through
 * sources(). A final plain test checks the code-to-enum mapping on its own.
 */
package org.dravarex.simplemap.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Stream;

import org.dravarex.map.FormOfWay;
import org.dravarex.map.FunctionalRoadClass;
import org.dravarex.simplemap.Direction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.sqlite.SQLiteConfig;

/**
 * Each job through the factory, on a SpatiaLite file and a PostGIS database made from the shipped
 * schemas. SIMPLEMAP_POSTGRES_URL names the database; .ci/run creates the default one.
 */
class SimpleMapDataSourceTest {
    /**
     * Without the environment variable, a local server with these credentials must be reachable,
     * or createMaps fails and every test in the class errors.
     */
    static final String POSTGRES_URL = System.getenv().getOrDefault("SIMPLEMAP_POSTGRES_URL",
            "jdbc:postgresql://localhost:5432/simplemap_test?user=simplemap&password=simplemap");

    /**
     * Each row is id then WKT, in the order of the two placeholders in the junction insert; J9 is
     * absent on purpose and is used for missing lookups.
     */
    static final String[][] JUNCTIONS = {
            {"J1", "POINT(4.9 52.37)"}, {"J2", "POINT(4.901 52.37)"}, {"J3", "POINT(4.95 52.4)"},
            {"J4", "POINT(4.951 52.4)"}, {"J5", "POINT(5.2 52.6)"}};
    // L2 is a loop at J2, about 70 m from the nearby point; L4 has the invalid direction 0.
    static final Object[][] LINKS = {
            {"L1", "J1", "J2", 2, 0, 3, 68.1, "LINESTRING(4.9 52.37, 4.901 52.37)"},
            {"L2", "J2", "J2", 1, 7, 4, 150.5, "LINESTRING(4.901 52.37, 4.902 52.371, 4.901 52.371, 4.901 52.37)"},
            {"L3", "J3", "J4", 3, 5, 0, 68.0, "LINESTRING(4.95 52.4, 4.951 52.4)"},
            {"L4", "J5", "J5", 0, 1, 1, 70.0, "LINESTRING(5.2 52.6, 5.201 52.6)"}};

    @TempDir
    static Path directory;
    static String sqlitePath;
    static SimpleMapDataSource sqlite;
    static SimpleMapDataSource postgres;

    @BeforeAll
    static void createMaps() throws Exception {
        sqlitePath = directory.resolve("map.sqlite").toString();
        // Extension loading must be enabled before the connection opens; otherwise LOAD_EXTENSION
        // is refused and ST_GeomFromText is missing for the inserts.
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        try (Connection connection = config.createConnection("jdbc:sqlite:" + sqlitePath)) {
            connection.createStatement().execute("SELECT LOAD_EXTENSION('mod_spatialite')");
            createMap(connection, "spatialite.sql");
        }
        try (Connection connection = DriverManager.getConnection(POSTGRES_URL)) {
            // The PostgreSQL database persists between runs, so the old tables are dropped first;
            // the SQLite file is new each run.
            connection.createStatement().execute("DROP TABLE IF EXISTS links, junctions");
            createMap(connection, "postgis.sql");
        }
        SimpleMapDataSourceFactory factory = new SimpleMapDataSourceFactory();
        sqlite = factory.createSqlite(sqlitePath);
        postgres = factory.createPostgres(POSTGRES_URL);
    }

    static void createMap(Connection connection, String schema) throws Exception {
        try (InputStream in = SimpleMapDataSourceTest.class.getResourceAsStream("/schema/" + schema);
             Statement statement = connection.createStatement()) {
            // The script is split on every semicolon, so a schema must not contain one inside a
            // literal or body; empty pieces, such as the one after the last semicolon, are
            // skipped.
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
        }
        insert(connection, "INSERT INTO junctions (id, geom) VALUES (?, ST_GeomFromText(?, 4326))", JUNCTIONS);
        // Link values bind in the order id, start, end, direction code, road class code,
        // form-of-way code, length, WKT; 4326 marks the WKT as lon/lat degrees.
        insert(connection, "INSERT INTO links (id, start_id, end_id, direction, frc, fow, length, geom) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ST_GeomFromText(?, 4326))", LINKS);
    }

    /**
     * Binds values to placeholders 1 to n in array order, and the driver picks each SQL type.
     */
    static void insert(Connection connection, String sql, Object[][] rows) throws Exception {
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    stmt.setObject(i + 1, row[i]);
                }
                stmt.executeUpdate();
            }
        }
    }

    /**
     * Runs when the tests start, after createMaps has set both fields.
     */
    static Stream<Named<SimpleMapDataSource>> sources() {
        return Stream.of(Named.of("SpatiaLite", sqlite), Named.of("PostGIS", postgres));
    }

    /**
     * T is chosen by the caller's expected type, so WKT of another geometry kind fails with
     * ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    static <T extends Geometry> T geometry(String wkt) throws Exception {
        return (T) new WKTReader().read(wkt);
    }

    /**
     * Sorting removes any dependence on the order each backend returns rows in.
     */
    static List<String> ids(List<LinkRecord> links) {
        return links.stream().map(LinkRecord::getId).sorted().toList();
    }

    @ParameterizedTest
    @MethodSource("sources")
    void nearbyLinksComeBackWithAllFieldsAndFartherOnesDoNot(SimpleMapDataSource source) throws Exception {
        // L1's codes 2, 0 and 3 give FORWARD (ordinal 2 - 1), FRC_0 and SINGLE_CARRIAGEWAY. The
        // point lies 0.0002 degrees of latitude from L1, about 22 m, which is inside 50 m.
        LinkRecord l1 = new LinkRecordImpl("L1", "J1", "J2", Direction.FORWARD, FunctionalRoadClass.FRC_0,
                FormOfWay.SINGLE_CARRIAGEWAY, 68.1, geometry("LINESTRING(4.9 52.37, 4.901 52.37)"));
        assertEquals(List.of(l1), source.getNearbyLinkRecords(new Coordinate(4.9, 52.3702), 50));
    }

    @ParameterizedTest
    @MethodSource("sources")
    void linksInBoundsAreThoseWhoseBoxOverlaps(SimpleMapDataSource source) {
        // L2's box spans latitude 52.37 to 52.371, so it overlaps at the lower edge. L3 and L4 lie
        // far east, which also keeps L4's invalid code out of this query.
        assertEquals(List.of("L1", "L2"), ids(source.getLinkRecordsInBounds(new Envelope(4.8995, 4.9015, 52.3695, 52.3705))));
    }

    @ParameterizedTest
    @MethodSource("sources")
    void connectedLinksStartOrEndAtTheJunction(SimpleMapDataSource source) {
        // L2 starts and ends at J2 but must appear once. An unknown junction gives an empty list,
        // not null.
        assertEquals(List.of("L1", "L2"), ids(source.getConnectedLinkRecords("J2")));
        assertEquals(List.of(), source.getConnectedLinkRecords("J9"));
    }

    @ParameterizedTest
    @MethodSource("sources")
    void junctionHasItsIdAndPoint(SimpleMapDataSource source) throws Exception {
        assertEquals(new JunctionRecordImpl("J1", geometry("POINT(4.9 52.37)")), source.getJunctionRecord("J1"));
        assertNull(source.getJunctionRecord("J9"));
    }

    @ParameterizedTest
    @MethodSource("sources")
    void anInvalidCodeAbortsTheQuery(SimpleMapDataSource source) {
        // L4 meets J5 with direction 0, which getDirection rejects, so the whole call throws
        // instead of skipping that row.
        assertThrows(IllegalArgumentException.class, () -> source.getConnectedLinkRecords("J5"));
    }

    @Test
    void createSqliteOpensAJdbcUrlLikeABarePath() {
        assertEquals(sqlite.getJunctionRecord("J2"),
                new SimpleMapDataSourceFactory().createSqlite("jdbc:sqlite:" + sqlitePath).getJunctionRecord("J2"));
    }

    @Test
    void attributeCodesMapInOrderAndOthersAreRejected() {
        AttributeMapper mapper = new AttributeMapper();
        // Class and form codes map straight to ordinals; direction codes start at 1, so 3 gives
        // ordinal 2, BACKWARD.
        for (int code = 0; code < 8; code++) {
            assertEquals(FunctionalRoadClass.values()[code], mapper.getFunctionalRoadClass(code));
            assertEquals(FormOfWay.values()[code], mapper.getFormOfWay(code));
        }
        for (int code = 1; code < 4; code++) {
            assertEquals(Direction.values()[code - 1], mapper.getDirection(code));
        }
        // -1 and 8 lie just outside the 0 to 7 range.
        for (int code : new int[] {-1, 8}) {
            assertThrows(IllegalArgumentException.class, () -> mapper.getFunctionalRoadClass(code));
            assertThrows(IllegalArgumentException.class, () -> mapper.getFormOfWay(code));
        }
        assertThrows(IllegalArgumentException.class, () -> mapper.getDirection(0));
        assertThrows(IllegalArgumentException.class, () -> mapper.getDirection(4));
    }
}
