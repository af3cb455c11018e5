/*
 * Public-field holder for a machine-scan reply carrying message, status and token, plus Data about
 * the scanned machine and User about the account. Both nested types are non-static inner classes,
 * so creating one in code needs an enclosing ScanMachine.
 */
package com.group.AlMullaOAS.model;

import java.io.Serializable;

public class ScanMachine implements Serializable {
    public String message;
    public String status;
    public String token;
    public Data data;
    public User user;

    public class Data implements Serializable {
        public String machinesrno;
        public String cusnam;
        public String cusref;
        public String email;
        public String register_ref;
        public String modlcd;
        public String name;
    }

    public class User implements Serializable{
        public String name;
        public String email;
        public String phone;
    }

}
