/*
 * Process-wide static address holder; ip is null and port is 0 until assigned.
 */
package cn.tellanor.client.utils;

/** The TV box that the gamepad talks to, chosen in the TV assistant. */
public class ServerConfig {
    public static String ip;
    public static int port;
}
