/*
 * Serializable record of one company's registration details: name, type, legal person,
 * registration number, location, validity period, scope and capital, all as public Strings.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class MoreCompanyInfo implements Serializable {
public String name;
public String estiblishTime;
public String companyOrgType;
public String legalPersonName;
public String regNumber;
public String regLocation;
public String fromTime;
public String toTime;
public String businessScope;
public String regCapital;

}
