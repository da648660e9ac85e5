/*
 * Plain data holder for one device: its name, its IP address as text, its port and the user id it
 * belongs to; UiHandler appends lists of these to TvAssistantActivity's device list.
 */
package cn.tellanor.client.entity;

/** A TV box found by the device search or read back from the saved devices. */
public class ServiceTypeEntity {

    private String deviceName;
    private String ipAddress;
    /**
     * Stays 0 until set.
     */
    private int port;
    private String userId;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
