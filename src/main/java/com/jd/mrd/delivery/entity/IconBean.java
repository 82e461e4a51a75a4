/*
 * Mutable menu entry that pairs a name, description and image resource id with the class to open.
 * The operation flag is flipped by changeOperStatus to move the entry on or off the home page.
 */
package com.jd.mrd.delivery.entity;

/**
 * One menu entry on the More page; operation 0 means it is on the home page, 1 that it is not.
 */
public class IconBean {
    private int id;
    private String name;
    private String describe;
    private int imgRes;
    private int operation;
    /**
     * Raw Class to open for this entry; it is null when it was never set.
     */
    private Class goClass;

    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public int getImgRes() { return imgRes; }
    public void setImgRes(int imgRes) { this.imgRes = imgRes; }
    public int getOperation() { return operation; }
    public void setOperation(int operation) { this.operation = operation; }
    public Class getGoClass() { return goClass; }
    public void setGoClass(Class goClass) { this.goClass = goClass; }

    public void changeOperStatus() {
        // Only 0 maps to 1; any other value becomes 0, so an unexpected 2 toggles to 0 rather than
        // to 1.
        operation = operation == 0 ? 1 : 0;
    }
}
