/*
 * Holds one saved contact and sets the display order of contacts. Its setters are filled field by
 * field, as AddFriendAdapter does when copying a staff search result before inserting it.
 * getSortKey and compareTo give the order a sort of these beans produces.
 */
package com.jd.mrd.delivery.entity;

/**
 * A saved contact (table contact_list) of the user userStaffNo. The sort key is the ERP name,
 * whose first letter indexes the list; local (same site) contacts sort before the others.
 */
public class ContactListBean implements Comparable<ContactListBean> {
    private String staffNo;
    private String name;
    private String realName;
    private String siteName;
    private String roleName;
    private String phone;
    private String photo;
    private String sig;
    private String userStaffNo;
    private boolean local;

    public String getStaffNo() { return staffNo; }
    public void setStaffNo(String staffNo) { this.staffNo = staffNo; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getSig() { return sig; }
    public void setSig(String sig) { this.sig = sig; }
    public String getUserStaffNo() { return userStaffNo; }
    public void setUserStaffNo(String userStaffNo) { this.userStaffNo = userStaffNo; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }

    public String getSortKey() {
        // A null name sorts as an empty key, ahead of every named contact in the same group, and
        // keeps compareTo from failing.
        return name == null ? "" : name;
    }

    /**
     * Local first, then by sort key ignoring case: "li" before "Wang" before "zhang".
     */
    @Override
    public int compareTo(ContactListBean another) {
        // The group decides first, so a local "zhang" comes before a non-local "li".
        if (local != another.local) {
            return local ? -1 : 1;
        }
        // Keys that differ only in case, such as "Li" and "li", compare as 0, so a stable sort
        // leaves them in their input order.
        return getSortKey().compareToIgnoreCase(another.getSortKey());
    }
}
