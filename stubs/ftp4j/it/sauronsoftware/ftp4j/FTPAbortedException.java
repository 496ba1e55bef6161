/* Stand-in for ftp4j's FTPAbortedException (see FTPClient): FTPUploader catches it. */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
}
