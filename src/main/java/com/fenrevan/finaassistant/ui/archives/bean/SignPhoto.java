package com.fenrevan.finaassistant.ui.archives.bean;

import java.util.ArrayList;

/**
 * Reply listing the signing attachment groups of an application.
 */
public class SignPhoto {
	public boolean Status;
	public ArrayList<ContractAttachment> Result;
}
