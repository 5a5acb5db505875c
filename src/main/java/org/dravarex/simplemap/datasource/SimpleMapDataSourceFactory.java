/*
 * Builds a SimpleMapDataSource for SQLite or PostgreSQL, and shares one AttributeMapper among all
 * the sources it creates.
 */
package org.dravarex.simplemap.datasource;

import com.zaxxer.hikari.HikariDataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

public class SimpleMapDataSourceFactory {

    private AttributeMapper attributeMapper = new AttributeMapper();

    public SimpleMapDataSource createSqlite(String jdbcUrlOrPath) {
        // The prefix is added only when it is missing: "map.sqlite" becomes
        // "jdbc:sqlite:map.sqlite", while a full URL is used unchanged.
        String jdbcUrl = jdbcUrlOrPath.startsWith("jdbc:sqlite:") ? jdbcUrlOrPath : "jdbc:sqlite:" + jdbcUrlOrPath;
        SQLiteConfig config = new SQLiteConfig();
        // Required because every SqliteSimpleMapDataSource connection loads mod_spatialite.
        // Connections are also opened read-only.
        config.enableLoadExtension(true);
        config.setReadOnly(true);
        SQLiteDataSource dataSource = new SQLiteDataSource();
        dataSource.setUrl(jdbcUrl);
        dataSource.setConfig(config);
        return new SqliteSimpleMapDataSource(dataSource, attributeMapper);
    }

    public SimpleMapDataSource createPostgres(String jdbcUrl) {
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(jdbcUrl);
        // At most ten queries can hold a connection at once, and further callers wait for Hikari
        // to hand one back.
        dataSource.setMaximumPoolSize(10);
        return new PostgresSimpleMapDataSource(dataSource, attributeMapper);
    }
}
