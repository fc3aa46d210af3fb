/*
 * Holds one address record as plain mutable String properties, one getter and one setter per
 * field, with no validation, defaults or derived values. Every field, including the two timestamps
 * and the deletion flag, is kept as text exactly as set, so any date handling or flag comparison
 * happens in the code that reads it, and a field never set reads as null.
 */
package com.belrozo.yuanpei.entity;

public class AddressEntity {

    private String ID;
    private String Province;
    private String City;
    private String ReceivingAddress;
    private String LinkMan;
    private String Phone;
    private String CreateTime;
    private String UpdateTime;
    private String IsDelete;

    public String getID() {
        return ID;
    }

    /**
     * Each setter parameter has exactly its field's name, so the this. qualifier is what routes
     * the value to the field; without it the parameter would be assigned to itself and the field
     * would stay null.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getReceivingAddress() {
        return ReceivingAddress;
    }

    public void setReceivingAddress(String ReceivingAddress) {
        this.ReceivingAddress = ReceivingAddress;
    }

    public String getLinkMan() {
        return LinkMan;
    }

    public void setLinkMan(String LinkMan) {
        this.LinkMan = LinkMan;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public String getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(String IsDelete) {
        this.IsDelete = IsDelete;
    }
}
