/*
 * Holds the file name of the app's local database.
 */
package cn.tellanor.client.utils;

public class DatabaseConfig {
    public static final String DATABASE_NAME = "tellanor.db";
}
