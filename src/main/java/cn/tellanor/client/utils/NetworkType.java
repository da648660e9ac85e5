/*
 * Kinds of network connection, where NONE means no connection at all.
 */
package cn.tellanor.client.utils;

public enum NetworkType {
	NONE, WIFI, MOBILE, ETHERNET, OTHER
}
