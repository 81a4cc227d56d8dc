package com.solsatra.popup;

/**
 * Popup visibility states; onVisibilityChanged compares incoming codes with E_VS_VISIBLE's.
 */
public enum VisibilityState {
	E_VS_UNDEFINED(-1),
	E_VS_NOT_DOWNLOAD(0),
	E_VS_INVISIBLE(1),
	E_VS_VISIBLE(2);
	
	final int code;
	
	private VisibilityState(int code) {
		this.code = code;
	}
}
