/*
 * Points the app at one server environment by rewriting shared static fields. ConstantValues.HOST
 * serves data requests, and ConstantValues.RESOURCE_MAIN serves uploads, downloads and large
 * images. setTye sets the upload base before the data base and ignores its MessageType argument.
 * The int codes match the stage constants, and the enums hold int codes that their toString
 * prints.
 */
package com.fenrevan.finaassistant.utils;

import com.fenrevan.finaassistant.ConstantValues;

/**
 * 用于调配开发环境 测试环境以及预发布环境
 * 
 */
public class Configuration {
	/* 开发环境 */
	public static final int DEVELOP = 0;
	/* DEBUG环境 */
	public static final int DEBUG = 1;
	/* 预发布环境 */
	public static final int BATE = 2;
	/* 发布环境 */
	public static final int RELEASE = 3;

	/**
	 * Holds a stage code; the setters here neither read nor change it.
	 */
	public static int currentStage = RELEASE;

	/**
	 * 设置数据接口与上传/下载所用的环境，MessageType 未使用
	 */
	public static void setTye(int ConnectType, int MessageType, int UploadType) {
		setUploadType(UploadType);
		setConnectType(ConnectType);
	}

	/**
	 * 在上传/下载/查看大图时，具体选择哪个环境去访问接口
	 * 
	 * @param type
	 */
	public static void setUploadType(int type) {
		// Codes other than DEBUG, BATE and RELEASE, DEVELOP included, leave RESOURCE_MAIN as it
		// was.
		switch (type) {
		case DEBUG:
			ConstantValues.RESOURCE_MAIN = "https://m.sample-lender.example/";
			break;
		case BATE:
			ConstantValues.RESOURCE_MAIN = "http://mtest.sample-lender.example/";
			break;
		case RELEASE:
			ConstantValues.RESOURCE_MAIN = "https://192.168.253.33:4501/";
			break;
		}
	}

	/**
	 * 具体选择哪个环境去访问数据接口
	 * @param type
	 */
	public static void setConnectType(int type) {
		switch (type) {
		case DEBUG:
			ConstantValues.HOST = "https://www.sample-lender.example/";
			break;
		case BATE:
			ConstantValues.HOST = "http://test.sample-lender.example/";
			break;
		case RELEASE:
			ConstantValues.HOST = "https://203.0.113.23:800/";
			break;
		// Codes 4 to 8 have no named constant. They match ConnectType TEST_452 to TEST_456, whose
		// toString gives these numbers.
		case 4:
			ConstantValues.HOST = "https://192.168.253.33:452/";
			break;
		case 5:
			ConstantValues.HOST = "https://192.168.253.33:453/";
			break;
		case 6:
			ConstantValues.HOST = "https://192.168.253.33:454/";
			break;
		case 7:
			ConstantValues.HOST = "https://192.168.253.33:455/";
			break;
		case 8:
			ConstantValues.HOST = "https://192.168.253.33:456/";
			break;
		}
	}

	public enum MessageType {
		FORMAL(1), RETEST_TEST(2), TEST(3);

		private int type;

		MessageType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return String.valueOf(type);
		}
	}

	public enum UploadType {
		FORMAL(1), RETEST_TEST(2), TEST(3);

		private int type;

		UploadType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return String.valueOf(type);
		}
	}

	public enum ConnectType {
		FORMAL(1), RETEST_TEST(2), RETEST_800(3), TEST_452(4), TEST_453(5), TEST_454(6), TEST_455(7), TEST_456(8);

		private int type;

		ConnectType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return String.valueOf(type);
		}
	}

}
