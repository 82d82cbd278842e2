package com.uk.tsl.rfid.asciiprotocol;

public final class R {

	// This class cannot be instantiated.
	private R() {
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f0800b4;

		// This class cannot be instantiated.
		private drawable() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f100053;

		// This class cannot be instantiated.
		private string() {
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f110008;
		public static final int AppTheme = 0x7f110009;

		// This class cannot be instantiated.
		private style() {
		}
	}

}
