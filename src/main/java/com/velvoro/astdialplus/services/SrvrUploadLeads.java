/*
 * Uploads queued contact rows from the local database to the API server on a background thread,
 * with one HTTPS POST per row. doInBackground asks dbManager for a cursor for the id passed as the
 * first parameter. It turns each row into a JSON object, posts it and reads the reply. A row whose
 * reply carries result "ok" is marked SYNC_UPLOADED, and it is also deleted when its connected
 * value equals LEAD_NONE. The task returns "" when the cursor was null or the loop finished, and
 * returns null as soon as a reply is not HTTP 200 or any step throws, leaving later rows
 * untouched.
 */
package com.velvoro.astdialplus.services;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.velvoro.astdialplus.common.DatabaseHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.velvoro.astdialplus.common.Common.*;

public class SrvrUploadLeads  extends AsyncTask<Integer, Void, String>{
 
	public final static String TAG = "velvoro";
	
	@Override
	public String doInBackground(Integer... params) {
		
		StringBuilder sb = new StringBuilder();
		
		// Every row is posted to the same endpoint, which is built once from the address that
		// get_API_SRVR_ADDR returns.
		String sDbLeadstatusFile = "https://" + get_API_SRVR_ADDR() + "/uploadcontacts.php";
		URL url;
		HttpURLConnection urlConnection = null;

		Cursor uContacts = null;
		try {
			uContacts = dbManager.fetchUploadContactsWithId(params[0]);
			
			writeLogToFile(0, TAG, "Upload contacts");
			
			// A null cursor ends the task with "", the same value a finished run returns, so the
			// caller cannot tell the two apart.
			if (uContacts == null) {
				writeLogToFile(0, TAG, "No contacts to be uploadeded");
				return "";
			}
				
			// On an empty cursor moveToFirst leaves the position after the last row, so the loop
			// body never runs and the task returns "".
			uContacts.moveToFirst();
			
			while (!uContacts.isAfterLast()) {
				
				// These column indexes come from DatabaseHelper constants and must match the
				// column order of the cursor that fetchUploadContactsWithId returns.
				Integer cid = uContacts.getInt(DatabaseHelper.CID);
				Integer sid = uContacts.getInt(DatabaseHelper.ISERVERID);
				Integer did = uContacts.getInt(DatabaseHelper.IDIALID);
				String iname = uContacts.getString(DatabaseHelper.INAME);
				String icampaign = uContacts.getString(DatabaseHelper.ICAMPAIGN);
				String inumber = uContacts.getString(DatabaseHelper.INUMBER);
				String icomments = uContacts.getString(DatabaseHelper.ICOMMENTS);
				String istarttime = uContacts.getString(DatabaseHelper.ISTARTTIME);
				String iduration = uContacts.getString(DatabaseHelper.IDURATION);
				String iattempts = uContacts.getString(DatabaseHelper.IATTEMPTS);
				String iconnected = uContacts.getString(DatabaseHelper.ICONNECTED);
				String icbtime = uContacts.getString(DatabaseHelper.ICBTIME);
				String icallback = uContacts.getString(DatabaseHelper.ICALLBACK);
				String istatus = uContacts.getString(DatabaseHelper.ISTATUS);
				String iinfo1 = uContacts.getString(DatabaseHelper.IINFO1);
				String iinfo2 = uContacts.getString(DatabaseHelper.IINFO2);
				String iinfo3 = uContacts.getString(DatabaseHelper.IINFO3);
				String iinfo4 = uContacts.getString(DatabaseHelper.IINFO4);
				String idirection = uContacts.getString(DatabaseHelper.IDIRECTION);
				
				Log.i(TAG, "Uploading LeadStatus for dialid: " + did  + " number: " + inumber + " campaign: " + icampaign +
						" status: " + istatus + " info1 " + iinfo1 + " info2 " + iinfo2 + " info3 " + iinfo3 + " info4 " + iinfo4 + " direction " + idirection);
				writeLogToFile(0, TAG, "Uploading LeadStatus for id: "+ cid + " dialid " + did  + " number: " + inumber + " campaign: " + icampaign +
						" status: " + istatus + " info1 " + iinfo1 + " info2 " + iinfo2 + " info3 " + iinfo3 + " info4 " + iinfo4 + " direction " + idirection);
				
								
				// "user" comes from app preferences rather than from the row; the other keys copy
				// the row's columns, with the three ids as numbers and the rest as strings.
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.put("user", appPreference.getownName());
				jsonObject.put("serverid", sid);
				jsonObject.put("dialid", did);
				jsonObject.put("campaign", icampaign);
				jsonObject.put("name", iname);
				jsonObject.put("number", inumber);
				jsonObject.put("comments", icomments);
				jsonObject.put("starttime", istarttime);
				jsonObject.put("duration", iduration);
				jsonObject.put("attempts", iattempts);
				jsonObject.put("connected", iconnected);
				jsonObject.put("callback", icallback);
				jsonObject.put("cbtime", icbtime);
				jsonObject.put("status", istatus);
				jsonObject.put("info1", iinfo1);
				jsonObject.put("info2", iinfo2);
				jsonObject.put("info3", iinfo3);
				jsonObject.put("info4", iinfo4);
				jsonObject.put("direction", idirection);
				
				
				// A new connection is opened for each row, and the 20-second connect and read
				// timeouts bound each post.
				url = new URL(sDbLeadstatusFile);
				urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setUseCaches(false);
		
				urlConnection.setConnectTimeout(20000);
				urlConnection.setReadTimeout(20000);
		
				urlConnection.setRequestProperty("Content-Type", "application/json");
		
				urlConnection.connect();
		
				OutputStreamWriter out = new OutputStreamWriter(
						urlConnection.getOutputStream());
				out.write(jsonObject.toString());
				out.close();
				
				Log.d(TAG, "Uploading LeadStatus " + jsonObject.toString());
		
				// getResponseCode waits for the server's answer; a timeout throws and ends the run
				// in the catch block below.
				int HttpResult = urlConnection.getResponseCode();
				if (HttpResult == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(
									urlConnection.getInputStream(), "utf-8"));
					// Each upload is judged by its own response only
					sb.setLength(0);
					String line = null;
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
		
					br.close();
		
					System.out.println("Upload Leadstatus Result " + sb.toString());
					
					// The reply must be a JSON object whose "result" array holds, in its first
					// element, a string named "result"; a missing key or an empty array throws and
					// stops the whole run.
					JSONObject jObj = new JSONObject(sb.toString());
					JSONArray uResult = jObj.getJSONArray("result");
					JSONObject aObj = uResult.getJSONObject(0);					
					String result = aObj.getString("result");	
					
					
					// Any value other than "ok" leaves the row unchanged, so a later run that
					// fetches it again sends it again.
					if (result.contentEquals("ok")) {
						dbManager.updateContactSyncwithId(cid, SYNC_UPLOADED);
						// After being marked, a row whose connected value equals LEAD_NONE also
						// triggers updateStats(0,-1,0) and is removed from the database.
						if (Integer.parseInt(iconnected) == LEAD_NONE) {
							updateStats(0,-1,0);
							dbManager.deleteContactwithId(cid);
						}
					}

					
				} else {
					// A non-200 status stops the loop at once, so this row and all later rows stay
					// as they were and the task returns null.
					System.out.println(urlConnection.getResponseMessage());
					if (urlConnection != null)
						urlConnection.disconnect();
					return null;
				}
			// The cursor advances only after the whole post-and-reply cycle, so rows are sent one
			// request at a time in cursor order.
			uContacts.moveToNext();

		}		
	 
		} catch (Exception e) {
			e.printStackTrace();
			// The contacts not yet sent stay queued for the next upload.
			return null;
		} finally {
			// The cursor and the last opened connection are released on every exit path, including
			// the early returns.
			if (uContacts != null)
				uContacts.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	
		return "";
	}


}
