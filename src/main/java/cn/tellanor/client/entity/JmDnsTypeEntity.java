/*
 * Plain data holder for one saved device row, keeping its id, the userid it belongs to, and the
 * packed type string; no parsing of that string happens here.
 */
package cn.tellanor.client.entity;

/** A saved device row: type is "/ip._port._userid._name". */
public class JmDnsTypeEntity {

    private int id;
    private String userid;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
