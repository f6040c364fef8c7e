/*
 * Sends recording and call-log files to an FTP server over explicit TLS when started by an intent,
 * and then stops itself. onHandleIntent runs uploadFiles on the recording folder first and then on
 * the call-log folder. Each of those calls looks at no more than MAX_FILES_ATATIME entries and
 * makes one UploadFTP call per entry, skipping entries while no internet connection is reported.
 * UploadFTP opens a fresh session for each file, logs in, enters the remote directories, stores
 * the file in binary mode and, only when the store succeeds, copies the local file to the given
 * ftped folder. Failures are logged and never thrown to the caller.
 */
package com.velvoro.astdialplus.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

import static com.velvoro.astdialplus.common.Common.*;

public class UploadService extends IntentService {

	private static final String TAG = "velvoro";
	
	/**
	 * Caps the entries looked at per folder per run; index counts every entry, whether it was
	 * uploaded or skipped while offline, so with 12 files only entries 0 to 4 are handled.
	 */
	private int MAX_FILES_ATATIME = 5;
	
	public UploadService() {
		super("Display");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
		
	private void uploadFiles(String sLocation, String ftpDirectory, String ftpedLocation) {
		File folder = new File(sLocation);
		File[] folderEntries = folder.listFiles();
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // tried.
        if (folderEntries == null) {
            return ;
        }
		Log.i(TAG, "Checking for upload files in sLocation - Found " + folderEntries.length);
        if (folderEntries.length <= 0) {
            return ;
        }
        // listFiles gives no defined order, so which files fall inside the first five is not
        // fixed.
        for (int index = 0; index < folderEntries.length; index++) {
            if (isInternetConnected(this)) {
            	Log.d(TAG, "Uploading" + ftpDirectory + " Server " + ftpedLocation);
            	UploadFTP(ftpDirectory, ftpedLocation, folderEntries[index]);
          
            }
            if (index + 1 >= MAX_FILES_ATATIME) {
            	Log.d(TAG, "Uploaded " + (index + 1) +  " files with ftp ");
            	break;
            }
        }
	}

    @Override
    public void onHandleIntent(Intent intent) {
    	Log.d(TAG, "Upload service Started");
    	
    	uploadFiles(CRTOFTP_LOCATION, FTP_REC_LOCATION, CRFTPED_LOCATION);
    	uploadFiles(CLTOFTP_LOCATION, FTP_CALLLOG_LOCATION, CLFTPED_LOCATION);
    	
    	this.stopSelf();
    }

	private void UploadFTP(String ftpDir, String ftpedLocation, File cfile) {
		
		FTPSClient ftpClient = null;
		String FTP_SERVER = null;
		
		boolean success = false;
		// disconnect only once the connection was established
		boolean connected = false;
		
		FTP_SERVER = get_FTP_SRVR_ADDR();
		Log.i(TAG, "Upload from " + ftpedLocation + " name " +  cfile.getName() +
			" FTPing to " + get_FTP_SRVR_ADDR() + " with user " + get_FTP_USERNAME());
		
		FileInputStream in_stream = null;
		
		try {
			// Explicit TLS (AUTH TLS) on the FTP port, with the server's certificate and host name
			// checked as for the HTTPS calls; PROT P encrypts the file transfers too.
			ftpClient = new FTPSClient();
			ftpClient.setTrustManager(null);
			ftpClient.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			ftpClient.connect(FTP_SERVER);
			connected = true;
			// The login result decides both the branch below and whether logout runs in the
			// finally block.
			success = ftpClient.login(get_FTP_USERNAME(), get_FTP_PASSWORD());
			ftpClient.enterLocalPassiveMode();
			
			if (!success) {
				System.out.println("FAILED to login to ftp-Server!");
				ftpClient.logout();
			} else {
				// PBSZ 0 is sent before PROT P, as FTPS requires, and both come after login and
				// before the first data transfer.
				ftpClient.execPBSZ(0);
				ftpClient.execPROT("P");
				if (!ftpClient.changeWorkingDirectory(get_FTP_ROOT())) {
					Log.i(TAG, "FAILED cd to final ftp root directory");
				}
				// Directory creation ignores its result, so a directory that already exists is
				// simply entered; if a cd fails, the file is stored in whatever directory is
				// current.
				ftpClient.makeDirectory(get_FTP_ORG());
				ftpClient.changeWorkingDirectory(get_FTP_ORG());
					
				ftpClient.makeDirectory(ftpDir);
				if (!ftpClient.changeWorkingDirectory(ftpDir)) {
					Log.i(TAG, "FAILED cd to final ftp directory!");
				}
					
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					
				String firstRemoteFile = cfile.getName();
				in_stream = new FileInputStream(cfile);
				// copyFile runs only after a successful store; on failure the local file is left
				// in place and is listed again on the next run.
				if (ftpClient.storeFile(firstRemoteFile,
						    in_stream)) {
					Log.i(TAG, "Uploaded File (ftp) " + cfile.getName() + " To " + ftpDir);
					Log.i(TAG, "Copying File " + cfile.getName() + " To " + ftpedLocation);
					copyFile(cfile, ftpedLocation);
				} else {
					Log.i(TAG, "FAILED Uploading File (ftp) " + cfile.getName() + " To " + ftpDir);
				}
			}

		} catch (IOException e) {
			writeLogToFile(5, TAG, "FTP Exception " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
					// The stream is closed first, logout runs only after a successful login, and
					// disconnect runs only once connect has returned; errors here are logged, not
					// thrown.
					if (in_stream != null)
						in_stream.close();
					if (success == true && ftpClient != null) {
						ftpClient.logout();
					}
					if (connected && ftpClient != null)
						ftpClient.disconnect();
				} catch (Exception e) {
					writeLogToFile(5, TAG, "FTP Exception " + e.getMessage());
					e.printStackTrace();
				}
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
