/*
 * Holds a status and message response whose Result gives a customer id plus the province, city and
 * county of work and of living, each field private behind a plain getter and setter with no
 * checks. Unlike the other response types, neither class is Serializable, and ResultBean is a
 * static nested class, so it can be built without an enclosing PlacePerfectInfo.
 */
package com.fenrevan.finaassistant.entity;

public class PlacePerfectInfo {

    private boolean Status;
    private String StatusCode;
    private String Message;
    private ResultBean Result;

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean Status) {
        this.Status = Status;
    }

    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String StatusCode) {
        this.StatusCode = StatusCode;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    /**
     * Returns null until setResult is called or the field is filled by other means.
     */
    public ResultBean getResult() {
        return Result;
    }

    public void setResult(ResultBean Result) {
        this.Result = Result;
    }

    public static class ResultBean {

        /**
         * Every field starts null, so reading an address part that was never set gives null rather
         * than an empty string.
         */
        private String CustomerPersonInfoId;
        private String WorkProvince;
        private String WorkCity;
        private String WorkCounty;
        private String LivingProvince;
        private String LivingCity;
        private String LivingCounty;

        public String getCustomerPersonInfoId() {
            return CustomerPersonInfoId;
        }

        public void setCustomerPersonInfoId(String CustomerPersonInfoId) {
            this.CustomerPersonInfoId = CustomerPersonInfoId;
        }

        public String getWorkProvince() {
            return WorkProvince;
        }

        public void setWorkProvince(String WorkProvince) {
            this.WorkProvince = WorkProvince;
        }

        public String getWorkCity() {
            return WorkCity;
        }

        public void setWorkCity(String WorkCity) {
            this.WorkCity = WorkCity;
        }

        public String getLivingProvince() {
            return LivingProvince;
        }

        public void setLivingProvince(String LivingProvince) {
            this.LivingProvince = LivingProvince;
        }

        public String getLivingCity() {
            return LivingCity;
        }

        public void setLivingCity(String LivingCity) {
            this.LivingCity = LivingCity;
        }

        /**
         * The county accessors sit apart from the others but behave the same way: each setter
         * replaces its field and each getter returns it unchanged, null if never set.
         */
        public void setWorkCounty(String WorkCounty) {
            this.WorkCounty = WorkCounty;
        }

        public void setLivingCounty(String LivingCounty) {
            this.LivingCounty = LivingCounty;
        }

        public String getWorkCounty() {
            return WorkCounty;
        }

        public String getLivingCounty() {
            return LivingCounty;
        }
    }
}
