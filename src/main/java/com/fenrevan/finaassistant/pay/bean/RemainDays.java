/*
 * Plain serializable holder for a status-wrapped reply: Status, StatusCode and Message describe
 * the outcome, while Result carries day counts and a list of integer-keyed price values.
 */
package com.fenrevan.finaassistant.pay.bean;

import java.io.Serializable;
import java.util.List;

public class RemainDays implements Serializable {

    public boolean Status;
    public String StatusCode;
    public String Message;
    public ResultBean Result;

    public class ResultBean implements Serializable{

        public int RemainAllDays;
        public int EqualsExpertYears;
        public int EqualsExpertAddDays;
        public List<PricesBean> Prices;

        public class PricesBean implements Serializable {

            public int Key;
            public double Value;
        }
    }
}
