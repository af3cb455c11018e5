/*
 * Public-field reply for a user account: status, message, contact-validation flags and first_error
 * at the top level. Data holds the profile, its validation flags, topics and sDate/eDate, with
 * every date kept as text. Data is a non-static inner class, so building one in code needs an
 * enclosing UserDetails.
 */
package com.group.AlMullaOAS.model;

import java.util.List;

public class UserDetails {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public Data data;
    public String first_error;

   public class Data{
      public String id;
      public String name;
      public String cusref;
      public String last_login_date;
      public String email;
      public String mobile_number;
      public String phone_validate;
      public String email_validate;
      public String created_at;
      public String updated_at;
      /**
       * Null until assigned, so check it before looping over the topics.
       */
      public List<String> topics;
      public String status;
      public String sDate;
      public String eDate;
   }

}
