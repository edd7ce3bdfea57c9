/*
 * Models the reply to a questionnaire submission. Status, StatusCode and Message report the
 * outcome. Result groups four parts: the DSR result, the stored questionnaire answers, the saved
 * record and the customer's person data. Only the outer class declares Serializable, and the
 * nested bean classes are plain classes.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import java.io.Serializable;

public class SubmitInfo implements Serializable{

    /**
     * Result may be absent from the reply. Check it for null before reading any of its parts.
     */
    public ResultBean Result;
    public boolean Status;
    public String Message;
    public String StatusCode;

    public static class ResultBean {

        public DSRBean DSR;
        public QuestionnaireBean Questionnaire;
        public RecordBean Record;
        public CustomerPersonBean CustomerPerson;

        /**
         * Every field is private and no accessors are declared, so these values can be reached
         * only through reflection, as a JSON mapper does.
         */
        public static class DSRBean {
            private boolean Status;
            /**
             * Object-typed fields accept any JSON value, null included, because no concrete type
             * is fixed for them.
             */
            private Object StatusCode;
            private Object Message;
            private double Result;


        }

        /**
         * Like DSRBean, this class has only private fields. Many of them are Object, so their JSON
         * values keep whatever shape the mapper gives untyped data.
         */
        public static class QuestionnaireBean {

            private String FundProductQuestUserRecordId;
            private Object FundProductId;
            private Object PersonName;
            private String CompanyRegisterDate;
            private String CompanyName;
            private Object ProvinceId;
            private Object CityId;
            private Object CourtyId;
            private Object Address;
            private Object CompanyBusinessMonths;
            private double DurationInCompany;
            private double LastSixMonthSaleAmount;
            private Object Age;
            private Object PhoneNum;
            private boolean HasZeroTaxHalfYear;
            private boolean HasPendingCase;
            private boolean IsPhoneRealNameOver6M;
            private int CreditOverdueStatus;
            /**
             * Left untyped, so these answers are not turned into AddInfo items here the way they
             * are in CreditCardUseInfo.
             */
            private Object FundProQuestColumnInputRecords;
            private Object Latitude;
            private Object Longitude;

        }

        /**
         * Fields are public, unlike the two beans above. Latitude and Longitude are strings here
         * but doubles in Record.Data.
         */
        public static class RecordBean {

            public String FundProductQuestUserRecordId;
            public String FundProductId;
            public String PersonName;
            public String Address;
            public String ProvinceId;
            public String CityId;
            public String CourtyId;
            public String PhoneNum;
            public String Latitude;
            public String Longitude;
            public int Result;
            public String OperatoruserId;
            public String CreateTime;

        }

        /**
         * Public customer fields. Those typed Object have no fixed type and may hold any JSON
         * value or null.
         */
        public static class CustomerPersonBean {

            public String CustomerPersonInfoId;
            public String IDCard;
            public String PhoneNumber;
            public String PersonName;
            public int Status;
            public int AgentType;
            public Object AvatarUrl;
            public String OwnerPersonName;
            public int OwnerInvitationCode;
            public String CreateTime;
            public String CreateUserId;
            public String OwerUserId;
            public boolean BusinessFlag;
            public String AgentCompanyId;
            public String AgentCompanyName;
            public boolean AgentIsLoanSuccessfullyMode;
            public Object IsLoanSuccessfullyMode;
            public Object IsLocked;
            public Object PersonalRMScore;
            public Object PersonalRMScoreDateTime;
            public Object BlackResult;
            public Object BlackEffectiveTime;
            public Object IsFeed;
            public Object LoanSuccessfullyState;
        }
    }
}
