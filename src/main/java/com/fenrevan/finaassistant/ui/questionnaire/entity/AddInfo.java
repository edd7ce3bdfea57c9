/*
 * Holds one questionnaire column name paired with the value entered for it.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import java.io.Serializable;

public class AddInfo implements Serializable{
    public String FundProdQuestColumnName;
    public String ColumnValue;
}
