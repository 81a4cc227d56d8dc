/*
 * Outcome codes for popup operations, each holding a fixed int from -1 to 6 in code.
 */
package com.solsatra.popup;

public enum ResultCode {
	E_UNDEFINED(-1), 
	E_SUCCESSFUL(0),
	E_FILE_NOT_VALID(1), 
	E_FILE_DOWNLONDING(2), 
	E_FILE_DOWNLOND_FAILED(3),
	E_BRIDGE_CLASS_NEVER_INIT(4), 
	E_UNZIP_FAILED(5), 
	E_FAILED_TO_CREATE_WEBVIEW(6);
	
	public final int code;
	
	private ResultCode(int code) {
		this.code = code;
	}
}
