/*
 * Company name and id pair with an isCheck selection flag.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class CompanyInfo implements Serializable {

    public String Name;
    public String Id;

    /**
     * Starts false; neither constructor sets it and toString does not print it.
     */
    public boolean isCheck = false;
    
    public CompanyInfo(){
    	
    }
    
    public CompanyInfo(String Name, String lId){
    	this.Name = Name ;
    	Id = lId ;
    }

    @Override
    public String toString() {
        return "CompanyInfo [Name=" + Name + ", Id=" + Id + "]";
    }
}
