package com.belvitro.artery.utils;

import com.belvitro.artery.utils.exceptions.MissingPropertyException;

import java.util.Properties;

public class PropertiesUtils {

	/**
	 * Creates utility class.
	 */
	private PropertiesUtils() {

	}

	/**
	 * Returns property from system property or property file.
	 *
	 * @param props properties
	 * @param key the key
	 * @param defaultValue the default value
	 * @return property from system property or property file
	 */
	public static Integer getInt(Properties props, String key, Integer defaultValue) {
		String val = System.getProperty(key);
		if (val == null) {
			val = props.getProperty(key);
		}
		return val != null ? Integer.valueOf(val) : defaultValue;
	}

	public static Integer getInt(Properties props, String key) {
		final Integer prop = getInt(props, key, null);
		if (prop == null) {
			throw new MissingPropertyException(key);
		}
		return prop;
	}

	/**
	 * Returns property from system property or property file.
	 *
	 * @param props properties
	 * @param key the key
	 * @param defaultValue the default value
	 * @return property from system property or property file
	 */
	public static String getString(Properties props, String key, String defaultValue) {
		String val = System.getProperty(key);
		if (val == null) {
			val = props.getProperty(key, defaultValue);
		}
		return val;
	}

	public static String getString(Properties props, String key) {
		final String prop = getString(props, key, null);
		if (prop == null) {
			throw new MissingPropertyException(key);
		}
		return prop;
	}

	/**
	 * Returns property from system property or property file.
	 *
	 * @param props properties
	 * @param key the key
	 * @param defaultValue the default value
	 * @return property from system property or property file
	 */
	public static Boolean getBool(Properties props, String key, Boolean defaultValue) {
		String val = System.getProperty(key);
		if (val == null) {
			val = props.getProperty(key);
		}
		return val != null ? Boolean.valueOf(val) : defaultValue;
	}

	public static Boolean getBool(Properties props, String key) {
		final Boolean prop = getBool(props, key, null);
		if (prop == null) {
			throw new MissingPropertyException(key);
		}
		return prop;
	}

	/**
	 * Merge two properties.
	 *
	 * @param p1 the first property, lower priority
	 * @param p2 the second property, higher priority
	 * @return merged properties
	 */
	public static Properties merge(Properties p1, Properties p2) {
		final Properties ret = new Properties();
		ret.putAll(p1);
		ret.putAll(p2);
		return ret;
	}

}
