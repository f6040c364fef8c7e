/*
 * Holds the app-wide static state and helpers that the rest of the dialer shares: constant codes,
 * storage paths, the single DBManager and AppPreference, and per-campaign lists. initConnections
 * must run first, because saveEvent, saveandUploadEvent, updateStats, postToServer and most FTP
 * getters read the static dbManager or appPreference it sets. Events go from saveEvent or
 * saveandUploadEvent into the local EVENTS table and, when a network is up, on to
 * SrvrUploadEvents. Server calls go through postToServer, whose address is built from stored
 * organisation settings, and it and DBManager record progress in a text log under
 * APP_STORAGE_LOCATION that each call appends to.
 */
package com.velvoro.astdialplus.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.velvoro.astdialplus.data.Dispo;
import com.velvoro.astdialplus.services.SrvrUploadEvents;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Common {

    /**
     * Set from the package's versionName by initConnections; it stays null until then, or if the
     * package lookup fails.
     */
    public static String app_ver;
    public final static String TAG = "dialer";

    public final static String ASTSRVR_ADDR = "api.dialer.example/Client_API";

    /**
     * Threshold for writeLogToFile: messages whose level is below it are dropped, so at 0 only
     * negative levels are skipped.
     */
    public static final int level = 0;

    /**
     * Root for all local files, resolved once at class load from the shared external storage
     * directory; the log files and the local folders below sit under it.
     */
    public static final String APP_STORAGE_LOCATION = Environment.getExternalStorageDirectory().getPath() + "/astDialer";
    public static final String CR_LOCATION = APP_STORAGE_LOCATION + "/CR";
    public static final String CRTOFTP_LOCATION = APP_STORAGE_LOCATION + "/CRToFtp";
    public static final String CRFTPED_LOCATION = APP_STORAGE_LOCATION + "/CRFtped";
    /**
     * Remote folders are relative paths with a trailing slash, unlike the local folder paths,
     * which have none.
     */
    public static final String FTP_REC_LOCATION = "Recordings/";

    public static final String CL_LOCATION = APP_STORAGE_LOCATION + "/CL";
    public static final String CLTOFTP_LOCATION = APP_STORAGE_LOCATION + "/CLToFtp";
    public static final String CLFTPED_LOCATION = APP_STORAGE_LOCATION + "/CLFtped";
    public static final String FTP_CALLLOG_LOCATION = "CallLogs/";
    public static final String FTP_LOCLOG_LOCATION = "LocationLogs/";

    /**
     * The folders that hold recordings and call logs, before and after their upload.
     */
    public static final String[] VOICE_FOLDERS = {CR_LOCATION, CRTOFTP_LOCATION, CRFTPED_LOCATION,
            CL_LOCATION, CLTOFTP_LOCATION, CLFTPED_LOCATION};

    //Sync status
    public static final int SYNC_FRESH = 0;
    /**
     * These values are stored in the syncstatus column: DBManager's update methods write
     * SYNC_WAIT_UPLOAD, its dial query skips 1 and 2, and the fresh-count queries match SYNC_FRESH
     * only.
     */
    public static final int SYNC_WAIT_UPLOAD = 1;
    public static final int SYNC_UPLOADED = 2;

    //Lead status
    public static final int LEAD_NONE = 0;
    public static final int LEAD_RING = 3;
    /**
     * updateStats switches its action on the same numbers 1, 2 and 3 for connected, not connected
     * and skipped, with 0 for newly added numbers.
     */
    public static final int LEAD_CONNECTED = 1;
    public static final int LEAD_NOTCONNECTED = 2;
    public static final int LEAD_SKIPPED = 3;

    //Server, track lead if next or none
    public static final int GET_NOLEAD = 1;
    public static final int GET_NEXTLEAD = 2;

    //Calling direction
    public static final String CDIR_IN = "in";
    public static final String CDIR_OUT = "out";

    public static final int LEAD_FRESH_STATUS = 0;
    public static final int LEAD_FRESH = 1;

    public static final int LEAD_NIL = 0;
    public static final int LEAD_MOQ = 2;
    public static final int LEAD_GETNO = 3;
    public static final int LEAD_CONNECT = 4;
    public static final int LEAD_DIALLED = 2;
    public static final int LEAD_DISPO = 5;
    public static final int LEAD_SAVED = 6;
    public static final int LEAD_BREAK = 7;
    public static final int LEAD_MANUAL = 8;

    /**
     * Values written to the callback column: insertContact always sets CB_NO, updateContactCBTime
     * sets CB_YES, and the callback queries filter on CB_YES.
     */
    public static final int CB_NO = 1;
    public static final int CB_YES = 2;


    public static final int USER_NONE = 0;
    public static final int USER_LOGIN = 1;
    public static final int USER_LOGOUT = 2;
    public static final int USER_PAUSE = 3;
    public static final int USER_BREAK = 4;
    public static final int USER_CALL = 5;
    public static final int USER_CAMP = 6;
    public static final int USER_DISPO = 7;

    //Global objects
    public static DBManager dbManager;
    /**
     * Both globals are null until initConnections runs; every helper here that touches them
     * assumes it has.
     */
    public static AppPreference appPreference;

    public static List<String> campaigns = new ArrayList<>();
    public static List<Integer> campaignAutodial = new ArrayList<>();
    public static List<Boolean> campaignIncomingRecording = new ArrayList<>();
    public static List<Boolean> campaignOutgoingRecording = new ArrayList<>();
    public static List<Boolean> campaignMaskNumber = new ArrayList<>();

    public static ArrayList<Dispo> cdispo = new ArrayList<Dispo>();
    public static ArrayList<Dispo> ncdispo = new ArrayList<Dispo>();

    /**
     * Creates and opens the shared DBManager, fetches the AppPreference instance and records the
     * app version; a missing package is only logged and leaves app_ver unset.
     */
    public static void initConnections(Context context) {
        appPreference = AppPreference.getInstance(context);
        dbManager = new DBManager(context);
        dbManager.open();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reports a connection if either the Wi-Fi or the mobile network is connected, checked in that
     * order; when neither is, it also shows a long toast before returning false, so callers get a
     * visible message as a side effect.
     */
    public static boolean isInternetConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        Toast.makeText(context, "No/Poor Internet Connectivity. Please inform Teamlead!", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * SimpleDateFormat.format takes the Long as a Number of milliseconds since the epoch and
     * formats it in the default time zone, so 0 in a UTC zone gives 1970-01-01 00:00:00; a null
     * argument throws.
     */
    public static String getStringDateTimeFromMilliseconds(Long millisSeconds) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf1.format(millisSeconds);
    }


    /**
     * Full weekday name in the default locale, such as Monday.
     */
    public static String getCurrentDateOfWeek() {
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");
        return sdf1.format(new Date());
    }

    /**
     * Creates the destination folder tree if needed and keeps the source file name; any exception
     * is logged and reported as false, as is a rename that the file system refuses.
     */
    public static boolean copyFile(File sourceFile, String destPath) {
        try {
            File dirFile = new File(destPath);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File destFile = new File(destPath + "/" + sourceFile.getName());
            // Moves rather than copies: on success the source is gone from its old place.
            return sourceFile.renameTo(destFile);
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return false;
        }
    }

    /**
     * The time is stamped in the device's default time zone. The event is always stored first, so
     * when the upload fails or is skipped it stays in EVENTS with SYNC_WAIT_UPLOAD for a later
     * run. The connectivity check may show its offline toast.
     */
    public static void saveandUploadEvent(Context context, Integer event, String addinfo) {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        String dateTime = df.format(date);
        dbManager.insertevent(appPreference.getownName(), event, dateTime, addinfo);
        if (isInternetConnected(context)) {
            // A new uploader is made for each call and given the shared dbManager to read the
            // stored events.
            SrvrUploadEvents suevnts = new SrvrUploadEvents(dbManager);
            suevnts.execute();
        }
    }

    /**
     * Stores the same record as saveandUploadEvent but skips the connectivity check and upload, so
     * no toast appears.
     */
    public static void saveEvent(Integer event, String addinfo) {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        String dateTime = df.format(date);
        dbManager.insertevent(appPreference.getownName(), event, dateTime, addinfo);
    }

    /**
     * Returns the first non-loopback address of the wanted family across all interfaces, in
     * enumeration order; an address counts as IPv4 when its text has no colon. With no match, or
     * on any exception, the result is the empty string.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // With a zone suffix such as %wlan0, only the text before the % is
                                // kept, then upper-cased.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "";
    }

    /**
     * Keeps the day's dialing counters in AppPreference. The stored date is parsed only to check
     * its form: if it is missing or malformed, the exception skips all counting and zeros are
     * written back. On the first call of a new day the totals restart from the database's
     * fresh-contact counts and the other counters from zero, and the given action is not applied.
     * Otherwise the action adjusts the stored values.
     */
    public static void updateStats(int action, int dispoid, int suggestedretry) {
        Integer daysucc = 0, dayfail = 0, dayskip = 0, daystat1 = 0, daystat2 = 0, daystat3 = 0, dcur = 0, total = 0;

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        String statcurdate = appPreference.getStatCurDate();
        try {
            sdf1.parse(statcurdate);

            Date nowdate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String current_time = dateFormat.format(nowdate);
            if (!current_time.equals(statcurdate)) {
                appPreference.setStatCurdate(current_time);
                total = dbManager.fetchcountcontacts();
                dcur = dbManager.fetchcountcontacts(appPreference.getDialCampaign());
                daysucc = 0;
                dayfail = 0;
                dayskip = 0;
                daystat1 = 0;
                daystat2 = 0;
                daystat3 = 0;
            } else {
                total = appPreference.getDayTotal();
                dcur = appPreference.getStatCurtodial();
                daysucc = appPreference.getStatDaySucc();
                dayfail = appPreference.getStatDayfail();
                daystat1 = appPreference.getStatDayStat1();
                daystat2 = appPreference.getStatDayStat2();
                daystat3 = appPreference.getStatDayStat3();
                dayskip = appPreference.getStatSkip();

                switch (action) {
                    case 0: //new numbers
                        // For action 0, dispoid carries a count, not a disposition: adding 5 new
                        // numbers raises both total and dcur by 5.
                        total += dispoid;//give count of number dialing
                        dcur += dispoid;
                        break;
                    case 1://connected
                        dcur -= 1;
                        daysucc += 1;
                        // Only retry values 1 to 3 have a counter: action 1 with suggestedretry 2
                        // lowers dcur by 1 and raises daysucc and daystat2 by 1, while a retry of
                        // 0 or 4 changes only dcur and daysucc.
                        switch (suggestedretry) {
                            case 1:
                                daystat1 += 1;
                                break;
                            case 2:
                                daystat2 += 1;
                                break;
                            case 3:
                                daystat3 += 1;
                                break;
                        }
                        break;
                    case 2://Not connected
                        dcur -= 1;
                        dayfail += 1;
                        break;
                    case 3: //skipped
                        dcur -= 1;
                        dayskip += 1;
                        break;
                }
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        // All eight values are written on every path, including the new-day and exception paths.
        appPreference.setDayTotal(total);
        appPreference.setStatCurtodial(dcur);
        appPreference.setStatDaysucc(daysucc);
        appPreference.setStatDayfail(dayfail);
        appPreference.setStatDaystat1(daystat1);
        appPreference.setStatDaystat2(daystat2);
        appPreference.setStatDaystat3(daystat3);
        appPreference.setSkip(dayskip);
    }

    /**
     * Works depth-first: each subdirectory is emptied by the recursive call before its own delete,
     * since File.delete removes only empty directories. The directory at dirPath itself is kept.
     */
    public static void purgeDirectory(String dirPath) {
        File dir = new File(dirPath);
        for (File file : dir.listFiles()) {
            if (file.isDirectory())
                purgeDirectory(file.getPath());
            file.delete();
        }
    }


    /**
     * Empties every voice-file folder; the folders themselves stay.
     */
    public static void purgeVoiceFolders() {
        for (String folder : VOICE_FOLDERS) {
            purgeDirectory(folder);
        }
    }

    public static String get_API_SRVR_ADDR() {
        return appPreference.getOrgIp() + "/Client-" + appPreference.getOrgName() + "_API";
    }

    /**
     * POSTs one JSON object to a page of the dialling server and returns the "result" array of
     * its answer, or null when the server does not answer 200.
     */
    public static JSONArray postToServer(String page, JSONObject request) throws Exception {
        HttpURLConnection httpcon = (HttpURLConnection) new URL("https://" + get_API_SRVR_ADDR() + "/" + page).openConnection();
        try {
            httpcon.setDoOutput(true);
            httpcon.setRequestMethod("POST");
            httpcon.setUseCaches(false);
            // Connecting and reading each time out after 20 seconds and throw to the caller rather
            // than returning null.
            httpcon.setConnectTimeout(20000);
            httpcon.setReadTimeout(20000);
            httpcon.setRequestProperty("Content-Type", "application/json");
            OutputStreamWriter osw = new OutputStreamWriter(httpcon.getOutputStream());
            osw.write(request.toString());
            osw.close();
            // Non-200 answers are logged at level 5 with the status message, and their body is not
            // read.
            if (httpcon.getResponseCode() != 200) {
                writeLogToFile(5, TAG, page + " " + httpcon.getResponseMessage());
                return null;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream(), "utf-8"));
            String line;
            // Lines are joined with newlines so the text parses as the JSON the server sent; the
            // whole body is also logged at level 0.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            br.close();
            writeLogToFile(0, TAG, page + " " + sb);
            // Throws if the body is not a JSON object or has no result array.
            return new JSONObject(sb.toString()).getJSONArray("result");
        } finally {
            // Runs on every exit, including thrown exceptions.
            httpcon.disconnect();
        }
    }

    public static String get_FTP_ROOT() {
        return "files";
    }

    /**
     * The FTP host is the same stored organisation address that the API uses.
     */
    public static String get_FTP_SRVR_ADDR() {
        return appPreference.getOrgIp();
    }

    public static String get_FTP_USERNAME() {
        // An organisation name of abc gives client-abc.
        return "client-" + appPreference.getOrgName();
    }

    public static String get_FTP_PASSWORD() {
        // Assembled from a fixed prefix and stored organisation values, so it changes whenever
        // those preferences change.
        return "FTP_PASSWORD_PREFIX" + appPreference.getOrg1() + "@" + appPreference.getOrgName() + appPreference.getOrg2();
    }

    public static String get_FTP_ORG() {
        return appPreference.getOrgName();
    }

    /**
     * Starts a fresh log: the current dialer.txt is renamed to dialer_old.txt, any dialer.txt
     * still left is deleted, and a new one is created with a three-line banner. Errors are only
     * printed.
     */
    public static void createLogFile() {
        try {
            File dir = new File(APP_STORAGE_LOCATION);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File logFileOld = new File(APP_STORAGE_LOCATION, "dialer.txt");
            logFileOld.renameTo(new File(APP_STORAGE_LOCATION, "dialer_old.txt"));
            File logFile = new File(APP_STORAGE_LOCATION, "dialer.txt");

            logFile.delete();

            if (!logFile.exists())
                logFile.createNewFile();
            FileWriter fw = new FileWriter(logFile, true);
            fw.append("==============================\n");
            fw.append("==========*DIALER=============\n");
            fw.append("==============================\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one line of the form TAG) date time>message and reopens the file on each call; the
     * TAG parameter hides the class constant, so each caller chooses its own prefix. I/O errors
     * are printed and swallowed.
     */
    public static void writeLogToFile(int lcl, String TAG, String log) {
        if (lcl >= level) {
            try {
                File dir = new File(APP_STORAGE_LOCATION);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File logFile = new File(APP_STORAGE_LOCATION, "dialer.txt");
                FileWriter fw = new FileWriter(logFile, true);
                fw.append(TAG + ") " + DateFormat.getDateTimeInstance().format(new Date()) + ">" + log + "\n");
                fw.flush();
                fw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
