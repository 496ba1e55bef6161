/* Stand-in for ftp4j's FTPIllegalReplyException (see FTPClient): FTPUploader catches it. */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
}
