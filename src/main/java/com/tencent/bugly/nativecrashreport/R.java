package com.tencent.bugly.nativecrashreport;

public final class R {
	private R() {};

	public final static class string {
		final public static int app_name = 2131689547;

		private string() {};
	};
};
