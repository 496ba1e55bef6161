/*
 * Stand-in for ftp4j's FTPClient, which no registry here serves: only the members that
 * FTPUploader calls, the work handed on to Apache Commons Net's FTP client.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private boolean authenticated;

	public boolean isConnected() {
		return ftp.isConnected();
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void connect(String host, int port)
			throws IOException, FTPIllegalReplyException, FTPException {
		ftp.connect(host, port);
		checkReply();
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		authenticated = false;
		if (sendQuitCommand) {
			ftp.logout();
		}
		ftp.disconnect();
	}

	/** ftp4j takes milliseconds, Commons Net seconds. */
	public void setAutoNoopTimeout(long autoNoopTimeout) {
		ftp.setControlKeepAliveTimeout(autoNoopTimeout / 1000);
	}

	public void login(String username, String password) throws IOException, FTPException {
		ftp.login(username, password);
		checkReply();
		authenticated = true;
	}

	public void setPassive(boolean passive) {
		if (passive) {
			ftp.enterLocalPassiveMode();
		} else {
			ftp.enterLocalActiveMode();
		}
	}

	/** Stores the file under its own name in the current remote folder. */
	public void upload(File file) throws IOException, FTPException, FTPDataTransferException,
			FTPAbortedException {
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		try (InputStream in = new FileInputStream(file)) {
			ftp.storeFile(file.getName(), in);
		}
		checkReply();
	}

	public void rename(String oldPath, String newPath) throws IOException, FTPException {
		ftp.rename(oldPath, newPath);
		checkReply();
	}

	private void checkReply() throws FTPException {
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			throw new FTPException(ftp.getReplyString());
		}
	}
}
