-- PostGIS map read by PostgresSimpleMapDataSource, lon/lat in SRID 4326. Needs the postgis
-- extension in the database.
CREATE TABLE junctions (id TEXT PRIMARY KEY, geom geometry(Point, 4326));
CREATE TABLE links (id TEXT PRIMARY KEY, start_id TEXT, end_id TEXT, direction INTEGER, frc INTEGER, fow INTEGER, length DOUBLE PRECISION, geom geometry(LineString, 4326));
CREATE INDEX links_geom_idx ON links USING GIST (geom);
