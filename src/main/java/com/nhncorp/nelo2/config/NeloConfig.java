package com.nhncorp.nelo2.config;

import com.nhncorp.nelo2.android.CrashReportMode;
import com.nhncorp.nelo2.android.Nelo2LogLevel;
import com.nhncorp.nelo2.android.NeloSendMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NELO2에서 지원하는 설정들을 설정할 수 있다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Inherited
public @interface NeloConfig {
	// Retention is RUNTIME and the annotation is @Inherited, so reflection on a subclass of the
	// annotated class finds it. @Inherited applies to class annotations only.
	String collectorHost() default "nelo2-col.corp.example";

	/**
	 * default 값 : 10006
	 */
	int collectorPort() default 10006;

	/**
	 * default 값 : nelo2-android-test
	 */
	String projectName() default "nelo2-android-test";

	/**
	 * default 값 : nelo2-android
	 */
	String projectKey() default "nelo2-android";

	/**
	 * default 값 : 1.0.0
	 */
	String projectVersion() default "1.0.0";

	/**
	 * default 값 : nelo2-log
	 */
	String logName() default "nelo2-log";

	/**
	 * default 값 : CrashReportMode.SLIENT
	 */
	CrashReportMode crashReportMode() default CrashReportMode.SLIENT;

	/**
	 * default 값 : NeloSendMode.ALL
	 */
	NeloSendMode sendMode() default NeloSendMode.ALL;

	/**
	 * default 값 : Nelo2LogLevel.INFO
	 */
	Nelo2LogLevel logLevel() default Nelo2LogLevel.INFO;

	/**
	 * default 값 : 17301543
	 */
	int notificationIcon() default 17301543;
	
	/**
	 * default 값 : false
	 */
	boolean sendLogcat() default false;

	/**
	 * default 값 : false
	 */
	boolean sendOnWifiOnly() default false;
	
	/**
	 * default 값 : false
	 */
	boolean anonymousReporting() default false;
	
	/**
	 * default 값 : false
	 */
	boolean includeDeviceInfo() default false;


	/**
	 * default 값 : 0
	 */
	int retryCount() default 0;
	
	/**
	 * default 값 : false
	 */
	boolean useHttps() default false;

	/**
	 * default 값 : 0
	 */
	int timeoutSeconds() default 0;
}
