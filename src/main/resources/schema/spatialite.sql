-- SpatiaLite map read by SqliteSimpleMapDataSource, lon/lat in SRID 4326. Run with mod_spatialite
-- loaded. Its queries preselect links through the SpatialIndex on links.geom.
SELECT InitSpatialMetadata(1);
CREATE TABLE junctions (id TEXT PRIMARY KEY);
SELECT AddGeometryColumn('junctions', 'geom', 4326, 'POINT', 'XY');
CREATE TABLE links (id TEXT PRIMARY KEY, start_id TEXT, end_id TEXT, direction INTEGER, frc INTEGER, fow INTEGER, length DOUBLE);
SELECT AddGeometryColumn('links', 'geom', 4326, 'LINESTRING', 'XY');
SELECT CreateSpatialIndex('links', 'geom');
