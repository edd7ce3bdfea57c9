/*
 * Wraps a status flag, code and message around a list of contacts, each with a title,
 * instructions, phone number, name and online flag.
 */
package com.ui.visual.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IwantConsultBean implements Serializable {

    public String Message;
    public String StatusCode;
    public boolean Status;
    public ArrayList<IwantConsultInfo> Result;

    public class IwantConsultInfo implements Serializable {

        /**
         * A boxed Boolean, so it is null when unset, not false.
         */
        public Boolean IsOnline;
        public String Title;
        public String Instructions;
        public String PhoneNo;
        public String PersonName;

    }
}
