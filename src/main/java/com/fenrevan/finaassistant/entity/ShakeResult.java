/*
 * Serializable response wrapper exposing Status, Message and Result through getters; StatusCode
 * has no accessor, and the inner Result class has accessors only for PromotionResult.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class ShakeResult implements Serializable{

    private boolean Status;
    private String StatusCode;
    private String Message;
    private Result Result;

    public boolean isStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public Result getResult() {
        return Result;
    }

    public void setResult(Result result) {
        // Here Result names the field, not the inner class, because in an expression a variable
        // name takes precedence over a type of the same name.
        Result = result;
    }

    public class Result  implements Serializable{

        private String SalesPromotionResultId;
        private String SalesPromotionId;
        private String UserId;
        private String PromotionResult;
        private String CreateTime;
        private String UserType;

        public String getPromotionResult() {
            return PromotionResult;
        }

        public void setPromotionResult(String promotionResult) {
            PromotionResult = promotionResult;
        }
    }
}
