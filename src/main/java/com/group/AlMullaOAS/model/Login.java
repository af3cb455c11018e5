package com.group.AlMullaOAS.model;

/**
 * Answer of auth/login and auth/register. Util keeps it as JSON under "LoginInfo", together with
 * the language chosen on this device.
 */
public class Login {
    public String message;
    public String status;
    public String token;
    public String cusref;
    public User user;
    /**
     * Set on the device, not by the server.
     */
    public String selectLanguagePreference;

    public static class User {
        public String name;
        public String email;
        public String phone;
        public String cusRef;
    }
}
