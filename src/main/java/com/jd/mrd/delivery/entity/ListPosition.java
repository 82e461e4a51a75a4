package com.jd.mrd.delivery.entity;

/**
 * Mutable pair of ints: a list position and a child's top offset, both stored with no range
 * checks.
 */
public class ListPosition {
    private int position;
    private int lvChildTop;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getLvChildTop() { return lvChildTop; }
    public void setLvChildTop(int lvChildTop) { this.lvChildTop = lvChildTop; }
}
