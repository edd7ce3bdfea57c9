/*
 * Serializable per-table completion summary: required-field counts, a completion rate and a flag
 * for whether all required fields are done.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class FormCompletion implements Serializable {
public boolean IsRequiredCompleted;
public String TableName;
public String TableDisplayName;
public double CompleteRate;
public int CountRequiredTotal;
public int CountRequiredCompleted;
}
