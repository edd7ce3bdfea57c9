/*
 * Holds three public static fields that any code in the process can read or overwrite; each stays
 * null until assigned.
 */
package com.fenrevan.finaassistant;

import com.fenrevan.finaassistant.ui.archives.bean.RYProvince;
import com.fenrevan.finaassistant.ui.archives.bean.RYRegular;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FirstVacation;

public class GlobleParams {
    public static RYRegular ryRegular;
    public static RYProvince[] ryProvice;
    public static FirstVacation[] firstVacation;

}
