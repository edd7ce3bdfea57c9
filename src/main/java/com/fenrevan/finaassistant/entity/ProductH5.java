/*
 * Response holder whose Result names a product with its Title, Url and AllowedStatusRange strings;
 * ProductH5Result is an inner class, so each instance references an enclosing ProductH5.
 */
package com.fenrevan.finaassistant.entity;

/**
 * h5产品
 */

public class ProductH5 {

    public boolean Status;
    public String StatusCode;
    public String Message;
    public ProductH5Result Result;

    public class ProductH5Result {
        public String FundProductId;
        public String ProductName;
        public String Title;
        public String Url;
        public String AllowedStatusRange;
    }
}
