package com.evrilia.exceptions;

/**
 * Exception thrown when QR Code is read and we found that the format is
 * incorrect.
 * 
 */
public class QRCodeSintaxeException extends Exception {

	/**
	 * Fixed serial version keeps serialized instances readable while the class shape stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 3534667327662702633L;

}
