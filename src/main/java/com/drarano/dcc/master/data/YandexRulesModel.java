/*
 * Represents one protection rule that binds a device, by IP and MAC address, to a protection mode
 * under a display name, plus a flag marking it for deletion. The class does not override equals,
 * so rules are compared through isEquals or isEqualsOnlyIpMac, and cloneRule makes a separate
 * copy.
 */
package com.drarano.dcc.master.data;

public class YandexRulesModel {
    private String ipAddress;
    private String name;
    private String macAddress;
    private String protectionMode;
    private boolean isCheckedForDeleting;//для хранения информации помечено ли правило на удаление или нет

    public String getIpAddress() {
        return ipAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getProtectionMode() {
        return protectionMode;
    }

    public void setProtectionMode(String protectionMode) {
        this.protectionMode = protectionMode;
    }

    /**
     * проверка на повторение происходит по IP и MAC Address, вне зависимости от поля Name
     */
    public boolean isEqualsOnlyIpMac(YandexRulesModel o) {
        // equals is called on the argument's values, so a null argument or one with a null IP or
        // MAC throws NullPointerException, while a null field on this side just gives false. Two
        // rules with the same IP and MAC but different names match here but not in isEquals.
        return o.getIpAddress().equals(ipAddress)
                && o.getMacAddress().equals(macAddress);
    }

    public boolean isEquals(YandexRulesModel o) {
        return o.getIpAddress().equals(ipAddress)
                && o.getMacAddress().equals(macAddress)
                && o.getProtectionMode().equals(protectionMode)
                && o.getName().equals(name);
    }


    /**
     * Copies the four rule fields but not the deletion mark, so the copy always starts unmarked.
     */
    public YandexRulesModel cloneRule() {
        YandexRulesModel cloneModel = new YandexRulesModel();
        cloneModel.setName(this.name);
        cloneModel.setMacAddress(this.macAddress);
        cloneModel.setIpAddress(this.ipAddress);
        cloneModel.setProtectionMode(this.protectionMode);
        return cloneModel;
    }

    public boolean isCheckedForDeleting() {
        return isCheckedForDeleting;
    }

    public void setCheckedForDeleting(boolean checkedForDeleting) {
        isCheckedForDeleting = checkedForDeleting;
    }
}
