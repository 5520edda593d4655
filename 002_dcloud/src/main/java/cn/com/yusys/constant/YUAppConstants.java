package cn.com.yusys.constant;

public class YUAppConstants {

	/**
	 * The running webapp's id, set by YuAppConstantInitializer.getInit.
	 */
	public static String webappId;
}
