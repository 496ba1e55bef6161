/* Stand-in for ftp4j's FTPException (see FTPClient): the server refused a command. */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	public FTPException(String message) {
		super(message);
	}
}
