/* Stand-in for ftp4j's FTPDataTransferException (see FTPClient): FTPUploader catches it. */
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {
}
