/*
 * Serializable product entry with public fields and a check flag. The no-argument constructor
 * leaves isCheck false and every String null; the four-argument one sets all four fields.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class Product implements Serializable {
    public boolean isCheck = false;
    public String ProductName;
    public String FundProductId;
    public String ConflictCheckText;

    public Product() {
    }

    public Product(boolean isCheck, String productName, String fundProductId, String conflictCheckText) {
        this.isCheck = isCheck;
        ProductName = productName;
        FundProductId = fundProductId;
        ConflictCheckText = conflictCheckText;
    }
}
