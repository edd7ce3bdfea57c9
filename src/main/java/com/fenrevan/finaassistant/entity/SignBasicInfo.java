/*
 * Wraps the signing record. Status flags the reply, and Result carries the time, place fields and
 * video address.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 借款签约基本信息
 */
public class SignBasicInfo implements Serializable {
    public boolean Status;
    public SignInfoBasic Result;

    public static class SignInfoBasic implements Serializable {
        public String SignTime;//签约时间
        public String SignProvince;
        public String SignCity;
        public String SignCourty;
        public String SignAddress;//签约详细地址
        public String VideoPlayUrl;//签约视频地址
    }
}
