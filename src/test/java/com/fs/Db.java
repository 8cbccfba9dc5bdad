package com.fs;

import com.fs.bean.setup.BeanSetup;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The test database: the tables of src/main/resources/schema.sql, loaded once with the project's BeanSetup.
 */
public final class Db {
	public static final String URL = "jdbc:mysql://127.0.0.1:3306/stock";
	/**
	 * Static, so the schema runs at most once per test JVM.
	 */
	private static boolean loaded = false;

	/**
	 * Synchronized so two tests calling at once never run the schema twice.
	 */
	public static synchronized Connection connect() throws Exception {
		if (!loaded) {
			BeanSetup setup = new BeanSetup();
			setup.setFilename("src/main/resources/schema.sql");
			// The schema runs on its own connection; if it throws, loaded stays false and the next
			// call tries again.
			setup.execute(DriverManager.getConnection(URL, "fs", "fs"));
			loaded = true;
		}
		return DriverManager.getConnection(URL, "fs", "fs");
	}

	/** The first column of each row of a query, its values bound in order. */
	public static List<String> column(String sql, Object... params) throws Exception {
		List<String> list = new ArrayList<String>();
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			// JDBC parameters count from 1, so params[0] binds the first ?.
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) list.add(rs.getString(1));
			}
		}
		return list;
	}

	/** Runs statements on a fresh connection. */
	public static void sql(String... statements) throws Exception {
		try (Connection conn = connect(); java.sql.Statement stm = conn.createStatement()) {
			for (String s : statements) stm.executeUpdate(s);
		}
	}
}
