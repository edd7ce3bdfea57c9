package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * One corporate tax record of a company (the CorporateTax form rows read these fields by name).
 */
public class CorporateTax implements Serializable {
	public String CreditCompanyTaxInfoId;
	public String TaxDate;
	public String TaxType;
	public String OutPutTax;
	public String SaleAmountBeforeTax;
	public String SaleAmountAfterTax;
}
