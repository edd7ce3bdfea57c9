/*
 * Serializable two-level industry list, in which each first-level entry has an id, a name and its
 * second-level entries.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import java.io.Serializable;
import java.util.List;

public class FirstVacation implements Serializable {
    public String AverageIndustryProfitId;
    public String FirstIndustry;
    public List<SecondIndustry> SecondIndustries;

    /**
     * Each entry repeats its parent's id and name and adds its own name and an interest rate. As
     * an inner (non-static) class, it can be created only through an enclosing FirstVacation
     * instance.
     */
    public class SecondIndustry implements Serializable {
        public String AverageIndustryProfitId;
        public String FirstIndustry;
        public String InterestRate;
        public String SecondIndustry;
    }

}
