package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * A house co-owner. HoldPercent is the share as a fraction in text ("0.5" = 50%).
 */
public class Ower implements Serializable {
	public String CreditHousingOwerInfoId;
	public String OwerName;
	public String HoldPercent;
}
