/*
 * Uploads one local file over FTP with a single static ftp4j client and then renames it on the
 * server to the remote path. The Bundle must supply "ruta_local" and "ruta_remota". The host comes
 * from the "ipFTP" preference, falling back to a resource, and the port and credentials come from
 * resources. Caught failures print a stack trace and give false. After an illegal reply, only the
 * rename is retried, and the result stays true if the retry works.
 */
package com.evronex.estore_cliente.homestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.evronex.estore_cliente.R;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;

public class FTPUploader {
	
	/**
	 * This one client is shared by every call.
	 */
	static FTPClient con = new FTPClient();
	
	public static boolean enviarImagen(Bundle b,Context c){
		boolean resultado = true;
		// This runs outside the try, so a failure while building the File is not turned into
		// false.
		File fichero = new File(b.getString("ruta_local"));
        try {
        	SharedPreferences prefs = c.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        	// Any earlier connection is closed, so each call connects and logs in from scratch.
        	if(con.isConnected()){
	        	con.disconnect(true);
	        }
	        if (!con.isConnected()) {
	        	// The port resource must parse as an integer, since the resulting exception type
	        	// is not caught below.
	        	con.connect(prefs.getString("ipFTP",c.getResources().getString(R.string.ipFTPexterna)),Integer.parseInt(c.getResources().getString(R.string.puertoFTP)));
	        }
	        // 300 * 1000 = 300000 ms, a five-minute NOOP keep-alive interval.
	        con.setAutoNoopTimeout(300 * 1000);
        	if(!con.isAuthenticated()){
				con.login(c.getResources().getString(R.string.loginFTP), c.getResources().getString(R.string.passFTP));
	        }
        	con.setPassive(true);
        	// ftp4j stores the upload under the file's own name, which the rename then moves to
        	// ruta_remota.
        	con.upload(fichero);
        	con.rename(fichero.getName(), b.getString("ruta_remota"));
        } catch (IllegalStateException e1) {
        	e1.printStackTrace();
        	resultado = false;
        }catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
			resultado = false;
		}catch (IOException e1) {
			e1.printStackTrace();
			resultado = false;
		}catch (FTPIllegalReplyException e1) {
			e1.printStackTrace();
			try {
				con.rename(fichero.getName(), b.getString("ruta_remota"));
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	resultado = false;
	        }
		}catch (FTPException e1) {
			e1.printStackTrace();
			resultado = false;
		}catch (FTPDataTransferException e) {
			e.printStackTrace();
			resultado = false;
		}catch (FTPAbortedException e) {
			e.printStackTrace();
			resultado = false;
		}
		return resultado;
	}

}
