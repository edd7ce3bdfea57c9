/*
 * Serializable page of products together with its Paging data. Each Data item has a product id, a
 * name, a questionnaire URL and an integer product type.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

public class QuesitionnaireProduct implements Serializable{

    public List<Data> Data;
    public Page Paging;

    public static class Data implements Serializable {
        public String FundProductId;
        public String ProductName;
        public String QuestionaireUrl;
        public int ProductType;
    }
}
