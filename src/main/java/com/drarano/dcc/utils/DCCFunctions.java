package com.drarano.dcc.utils;

/**
 * Wrappers that mostly push name, pass and addr into the native layer before each call. The
 * methods that skip this rely on whatever an earlier call set.
 */
public class DCCFunctions extends DCCNativeFunctions {
    /**
     * Perform reboot
     *
     * @param name Login name
     * @param pass Login password
     * @param addr Host name
     */
    public void rebootDevice(String name, String pass, String addr) {
        // name, pass and addr are ignored. The call uses the auth data and address the native side
        // already holds. The command is only fired and no result is returned.
        CallRPCNonBlocking(CMDCommands.CMD_REBOOT, "");
    }

    /**
     * Reset and reboot device
     *
     * @param name Login name
     * @param pass Login password
     * @param addr Host name
     */
    public void resetAndRebootDevice(String name, String pass, String addr) {
        set_auth_data(name, pass);
        set_resident_addr(addr);
        CallRPCNonBlocking(CMDCommands.CMD_RESET_AND_REBOOT, "");
    }

    /**
     * Only this method takes the instance lock. Two reads cannot interleave their set-then-read
     * steps, but the other wrappers can still change the auth data or address between them.
     */
    public synchronized String readFromDaemon(String name, String pass, String addr, int config) {
        set_auth_data(name, pass);
        set_resident_addr(addr);
        return ReadFromDaemonSpec(config);
    }

    public int writeToDaemonEx(String name, String pass, String addr, int config, String response) {
        set_auth_data(name, pass);
        set_resident_addr(addr);
        return WriteToDaemonEx(config, response);
    }

    public int deleteOnDaemonEx(String name, String pass, String addr, int config, String response) {
        set_auth_data(name, pass);
        set_resident_addr(addr);

        return DeleteOnDaemonEx(config, response);
    }

    public int writeToDaemonExWithPos(String name, String pass, String addr, int config, String response, int rule) {
        set_auth_data(name, pass);
        set_resident_addr(addr);

        return WriteToDaemonExWithPos(config, response, rule);
    }

    public int deleteOnDaemonExWithPos(String name, String pass, String addr, int config, String response, int rule) {
        set_auth_data(name, pass);
        set_resident_addr(addr);

        return DeleteOnDaemonExWithPos(config, response, rule);
    }

    public String saveBlocking(String name, String pass, String addr, int config) {
        // Only the address is set. Credentials come from an earlier call.
        set_resident_addr(addr);
        return CallRPCNoCopy(config, null);
    }

    /**
     * Performs simple call to the rpc server using supplied command.
     *
     * @param name - user name
     * @param pass - password
     * @param addr - resident server
     * @param cmd  - one of the CMD_ static properties
     */
    public int callRpcSimple(String name, String pass, String addr, int cmd) {
        // name, pass and addr are unused.
        return CallRPCSimple(cmd);
    }


    /**
     * Non blocking save
     *
     * @param name   Authorization string supplied by user
     * @param pass   User's password
     * @param addr   Host name or IP address
     * @param config Command info
     */
    public void save(String name, String pass, String addr, int config) {
        set_auth_data(name, pass);
        set_resident_addr(addr);
        // Returns at once with no result.
        CallRPCNonBlocking(config, null);
    }

    /**
     * Request firmware upgrade
     *
     * @param name   Authorization string supplied by user
     * @param pass   Password string
     * @param addr   Host name or IP address
     * @param config Data to send
     * @return response of the rpc call
     */
    public String firmwareUpdate(String name, String pass, String addr, String config) {
        set_auth_data(name, pass);
        set_resident_addr(addr);
        // config here is the payload sent with CMD_FIRMWARE_UPLOAD, not a command id.
        return CallRPCNoCopy(CMDCommands.CMD_FIRMWARE_UPLOAD, config);
    }
}
