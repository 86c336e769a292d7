/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package cn.com.zallavan;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="cn.com.zallavan.permission.JPUSH_MESSAGE";
	}
}
