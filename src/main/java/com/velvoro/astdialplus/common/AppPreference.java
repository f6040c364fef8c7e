/*
 * Keeps the dialer's shared state in one private SharedPreferences file, reached through a lazily
 * created singleton. Each getter reads one key and returns a fixed default when that key was never
 * written. Each setter opens an editor, puts one value and calls apply(), which updates the
 * in-memory copy at once and writes to disk in the background. The keys cover the current dial,
 * the callback being rescheduled, daily counters, organisation settings and recording flags, so
 * screens share state by reading and writing the same keys through this object.
 */
package com.velvoro.astdialplus.common;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("WeakerAccess")
public class AppPreference {
    private static final String TAG = "velvoro";

    /**
     * Name of the backing file; renaming it leaves earlier values in the old file, and every
     * getter would then return its default.
     */
    static final String PREF_NAME = "DialPref";
    /**
     * The single shared instance, created by the first getInstance call and then kept for the life
     * of the process.
     */
    private static AppPreference ourInstance;
    /**
     * Backing store for every accessor, so all callers holding the instance see the same values.
     */
    private SharedPreferences sharedPreferences;

    /**
     * The key strings below are the names stored on disk. Changing one orphans any value saved
     * under the old name, and two constants sharing a string would make their accessors overwrite
     * each other. A key written with one type and read with another makes the read throw
     * ClassCastException.
     */
    static final String OWNUSER_NAME = "userName";

    static final String DIAL_CDIR = "direction";
    static final String DIAL_NAME = "dial_name";
    static final String DIAL_NUMBER = "dial_number";
    static final String DIAL_CAMPAIGN = "dial_campaign";
    static final String DIAL_SERVERID = "dial_serverid";
    static final String DIAL_DIALID = "dial_dialid";
    static final String DIAL_STATUS = "dial_status";
    static final String DIAL_COMMENTS = "dial_comments";
    static final String DIAL_CONNECTED = "dial_connected";
    static final String DIAL_STARTTIME = "dial_starttime";
    static final String DIAL_DURATION = "dial_duration";

    static final String DIAL_INFO1 = "dial_info1";
    static final String DIAL_INFO2 = "dial_info2";
    static final String DIAL_INFO3 = "dial_info3";
    static final String DIAL_INFO4 = "dial_info4";

    static final String STAT_CURDATE = "curDate";
    static final String STAT_CURTODIAL = "ToDial";
    static final String STAT_DAYSUCC = "daySuccess";
    static final String STAT_DAYFAIL = "dayFail";
    static final String STAT_DAYSTAT1 = "dayStat1";
    static final String STAT_DAYSTAT2 = "dayStat2";
    static final String STAT_DAYSTAT3 = "dayStat3";
    static final String STAT_DAYTOTAL = "dayTotal";
    static final String STAT_SKIP = "skip";
    static final String DIAL_SERVERID_AUTOINCR = "dial_serverid_autoincr";

    static final String CB_SERVERID = "cb_serverid";
    static final String CB_DIALID = "cb_dialid";
    static final String CB_NAME = "cb_name";
    static final String CB_NUMBER = "cb_number";
    static final String CB_COMMENTS = "cb_comments";
    static final String CB_CONNECTED = "cb_connected";
    static final String CB_STARTTIME = "cb_starttime";
    static final String CB_DURATION = "cb_duration";

    static final String USER_STATUS = "userStatus";
    static final String GET_NEXTLEAD = "gn_lead";
    static final String SET_REC = "SettingsRec";
    static final String ORG_NAME = "OrgName";
    static final String ORG_IP = "OrgIP";
    static final String ORG_1 = "Org1";
    static final String ORG_2 = "Org2";

    static final String INC_MOBNR = "IncMobNr";
    static final String INC_REC = "IncRec";
    static final String OUT_REC = "OutRec";
    static final String MASK_NR = "MaskNr";
    static final String MOB_NR = "MobNr";
    static final String CAMP_RECSET ="CampRecSet";
    static final String CAMP_AUTODIAL = "CampAutoDial";
    static final String DIAL_SCR_ACTIVE = "DialScrActive";
    static final String EXT_NR ="ExtNr";
    static final String INCOMING_DISPO ="IncDispo";
    static final String LEAD_STATUS = "LeadStatus";

    /**
     * Private so that getInstance is the only entry; MODE_PRIVATE limits the file to this app.
     */
    private AppPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance on the first call from the application context, so the static reference
     * does not keep an activity alive. Later calls ignore their context argument and return the
     * same object.
     */
    public static AppPreference getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AppPreference(context.getApplicationContext());
        }
        return ourInstance;
    }

    /**
     * Returns an empty string until setownName has stored a name.
     */
    public String getownName() {
        return sharedPreferences.getString(OWNUSER_NAME, "");
    }

    /**
     * apply() returns before the disk write completes, but a following read through this instance
     * already sees the new value.
     */
    public void setownName(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(OWNUSER_NAME, name);
        editor.apply();
    }

    public String getDialUserName() {
        return sharedPreferences.getString(DIAL_NAME, "");
    }

    public void setDialUserName(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_NAME, name);
        editor.apply();
    }

    /**
     * Reads MOB_NR, a different key from INC_MOBNR used by getDialIncNr.
     */
    public String getMobNr() {
        return sharedPreferences.getString(MOB_NR, "");
    }

    public void setMobNr(String number) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MOB_NR, number);
        editor.apply();
    }

    public String getDialNumber() {
        return sharedPreferences.getString(DIAL_NUMBER, "");
    }

    public void setDialNumber(String number) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_NUMBER, number);
        editor.apply();
    }

    public String getDialCampaign() {
        return sharedPreferences.getString(DIAL_CAMPAIGN, "");
    }

    public void setDialCampaign(String campaign) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_CAMPAIGN, campaign);
        editor.apply();
    }

    /**
     * Returns 0 when no server id has been stored for the current dial.
     */
    public Integer getDialServerID() {
        return sharedPreferences.getInt(DIAL_SERVERID, 0);
    }

    /**
     * putInt takes a primitive, so the Integer argument is unboxed and a null throws
     * NullPointerException; the same holds for every Integer setter here.
     */
    public void setDialServerID(Integer serverID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DIAL_SERVERID, serverID);
        editor.apply();
    }

    public Integer getDialDialid() {
        return sharedPreferences.getInt(DIAL_DIALID, 0);
    }

    public void setDialDialid(Integer dialid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DIAL_DIALID, dialid);
        editor.apply();
    }

    /**
     * Returns false until setDialConnected has stored a value.
     */
    public boolean getDialConnected() {
        return sharedPreferences.getBoolean(DIAL_CONNECTED, false);
    }

    public void setDialConnected(boolean connected) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DIAL_CONNECTED, connected);
        editor.apply();
    }

    public String getDialComments() {
        return sharedPreferences.getString(DIAL_COMMENTS, "");
    }

    public void setDialComments(String comments) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_COMMENTS, comments);
        editor.apply();
    }

    /**
     * Read from and written to the LEAD_STATUS key, so any other code must go through this pair to
     * see the same value.
     */
    public Integer getDialStatus() {
        return sharedPreferences.getInt(LEAD_STATUS, 0);
    }

    public void setDialStatus(Integer status) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LEAD_STATUS, status);
        editor.apply();
    }

    public String getDialStarttime() {
        return sharedPreferences.getString(DIAL_STARTTIME, "");
    }

    public void setDialStarttime(String starttime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_STARTTIME, starttime);
        editor.apply();
    }

    /**
     * Returns 0 when no duration has been stored; it is kept as an int, not as text.
     */
    public Integer getDialDuration() {
        return sharedPreferences.getInt(DIAL_DURATION, 0);
    }

    public void setDialDuration(Integer duration) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DIAL_DURATION, duration);
        editor.apply();
    }

    /**
     * The four info slots share one pattern, each with its own key and an empty-string default.
     */
    public String getDialInfo1() {
        return sharedPreferences.getString(DIAL_INFO1, "");
    }

    public void setDialInfo1(String info) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_INFO1, info);
        editor.apply();
    }

    public String getDialInfo2() {
        return sharedPreferences.getString(DIAL_INFO2, "");
    }

    public void setDialInfo2(String info) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_INFO2, info);
        editor.apply();
    }

    public String getDialInfo3() {
        return sharedPreferences.getString(DIAL_INFO3, "");
    }

    public void setDialInfo3(String info) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_INFO3, info);
        editor.apply();
    }

    public String getDialInfo4() {
        return sharedPreferences.getString(DIAL_INFO4, "");
    }

    public void setDialInfo4(String info) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_INFO4, info);
        editor.apply();
    }

    /**
     * Returns the stored direction text, or an empty string if none; nothing here restricts which
     * strings may be written.
     */
    public String getCallDirection() {
        return sharedPreferences.getString(DIAL_CDIR, "");
    }

    public void setCallDirection(String direction) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DIAL_CDIR, direction);
        editor.apply();
    }


    /**
     * Returns 1 rather than 0 when unset, unlike most integer getters in this class.
     */
    public Integer getDial_ServerId_AutoIncr() {
        return sharedPreferences.getInt(DIAL_SERVERID_AUTOINCR, 1);
    }

    /**
     * Stores the given value as is; nothing here increments it, so the caller reads, adds and
     * writes back.
     */
    public void setDial_ServerId_AutoIncr(Integer srId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DIAL_SERVERID_AUTOINCR, srId);
        editor.apply();
    }

    /**
     * Kept as a plain string with a literal default; nothing here parses or checks its format.
     */
    public String getStatCurDate() {
        return sharedPreferences.getString(STAT_CURDATE, "1/1/2018");
    }

    /**
     * Spelled setStatCurdate while the getter is getStatCurDate; both use the STAT_CURDATE key.
     */
    public void setStatCurdate(String date) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(STAT_CURDATE, date);
        editor.apply();
    }


    /**
     * The daily counters from here down default to 0 and are overwritten outright; nothing in this
     * class resets them when the stored date changes.
     */
    public Integer getDayTotal() {
        return sharedPreferences.getInt(STAT_DAYTOTAL, 0);
    }

    public void setDayTotal(Integer total) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_DAYTOTAL, total);
        editor.apply();
    }

    public Integer getStatCurtodial() {
        return sharedPreferences.getInt(STAT_CURTODIAL, 0);
    }

    public void setStatCurtodial(Integer toDial) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_CURTODIAL, toDial);
        editor.apply();
    }

    public Integer getStatDaySucc() {
        return sharedPreferences.getInt(STAT_DAYSUCC, 0);
    }

    public void setStatDaysucc(Integer success) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_DAYSUCC, success);
        editor.apply();
    }

    public Integer getStatDayfail() {
        return sharedPreferences.getInt(STAT_DAYFAIL, 0);
    }

    public void setStatDayfail(Integer fail) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_DAYFAIL, fail);
        editor.apply();
    }

    public Integer getStatDayStat1() {
        return sharedPreferences.getInt(STAT_DAYSTAT1, 0);
    }

    public void setStatDaystat1(Integer stat) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_DAYSTAT1, stat);
        editor.apply();
    }

    public Integer getStatDayStat2() {
        return sharedPreferences.getInt(STAT_DAYSTAT2, 0);
    }

    public void setStatDaystat2(Integer stat) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_DAYSTAT2, stat);
        editor.apply();
    }

    public Integer getStatDayStat3() {
        return sharedPreferences.getInt(STAT_DAYSTAT3, 0);
    }

    public void setStatDaystat3(Integer stat) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_DAYSTAT3, stat);
        editor.apply();
    }

    public Integer getStatSkip() {
        return sharedPreferences.getInt(STAT_SKIP, 0);
    }

    /**
     * Named setSkip, not setStatSkip, yet it writes the same STAT_SKIP key that getStatSkip reads.
     */
    public void setSkip(Integer skip) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STAT_SKIP, skip);
        editor.apply();
    }

    /**
     * Server id of the callback being rescheduled; the callback-time screen reads it to choose the
     * row to update, and gets 0 if it was never set.
     */
    public Integer getCBServerid() {
        return sharedPreferences.getInt(CB_SERVERID, 0);
    }

    public void setCBServerid(Integer cb_serverid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CB_SERVERID, cb_serverid);
        editor.apply();
    }

    /**
     * Paired with getCBServerid as the second half of the row key; also defaults to 0.
     */
    public Integer getCBDialid() {
        return sharedPreferences.getInt(CB_DIALID, 0);
    }

    public void setCBDialid(Integer cb_dialid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CB_DIALID, cb_dialid);
        editor.apply();
    }

    public String getCBName() {
        return sharedPreferences.getString(CB_NAME, "");
    }

    public void setCBName(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CB_NAME, name);
        editor.apply();
    }

    public String getCBNumber() {
        return sharedPreferences.getString(CB_NUMBER, "");
    }

    public void setCBNumber(String number) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CB_NUMBER, number);
        editor.apply();
    }

    public boolean getCBConnected() {
        return sharedPreferences.getBoolean(CB_CONNECTED, false);
    }

    public void setCBConnected(boolean connected) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CB_CONNECTED, connected);
        editor.apply();
    }

    public String getCBComments() {
        return sharedPreferences.getString(CB_COMMENTS, "");
    }

    public void setCBComments(String cb_comments) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CB_COMMENTS, cb_comments);
        editor.apply();
    }

    public Integer getCBDuration() {
        return sharedPreferences.getInt(CB_DURATION, 0);
    }

    public void setCBDuration(Integer duration) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CB_DURATION, duration);
        editor.apply();
    }

    public String getCBStarttime() {
        return sharedPreferences.getString(CB_STARTTIME, "");
    }

    /**
     * The callback-time screen writes here the yyyy-MM-dd HH:mm string it formats from its
     * pickers.
     */
    public void setCBStarttime(String starttime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CB_STARTTIME, starttime);
        editor.apply();
    }

    public Integer getNextLead() {
        // Defaults to Common.GET_NEXTLEAD when unset.
        return sharedPreferences.getInt(GET_NEXTLEAD, Common.GET_NEXTLEAD);
    }

    /**
     * Overwrites GET_NEXTLEAD, so the Common.GET_NEXTLEAD default applies only until the first
     * call.
     */
    public void setNextLead(Integer nextLead) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(GET_NEXTLEAD, nextLead);
        editor.apply();
    }
    /**
     * Returns 0 when no user status has been stored.
     */
    public Integer getUserStatus() {
        return sharedPreferences.getInt(USER_STATUS, 0);
    }

    public void setUserStatus(Integer userStatus) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(USER_STATUS, userStatus);
        editor.apply();
    }

    /**
     * Returns 2 when unset, not 0.
     */
    public Integer getSetRec() {
        return sharedPreferences.getInt(SET_REC, 2);
    }

    public void setSetRec(Integer setRec) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SET_REC, setRec);
        editor.apply();
    }

    public String getOrgName() {
        return sharedPreferences.getString(ORG_NAME, "");
    }

    public void setOrgName(String orgName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORG_NAME, orgName);
        editor.apply();
    }
    /**
     * Stored as text; nothing here checks the format of the address written.
     */
    public String getOrgIp() {
        return sharedPreferences.getString(ORG_IP, "");
    }

    public void setOrgIp(String ip) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORG_IP, ip);
        editor.apply();
    }
    public String getOrg1() {
        return sharedPreferences.getString(ORG_1, "");
    }

    public void setOrg1(String org1) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORG_1, org1);
        editor.apply();
    }
    public String getOrg2() {
        return sharedPreferences.getString(ORG_2, "");
    }

    public void setOrg2(String org2) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORG_2, org2);
        editor.apply();
    }

    /**
     * Reads INC_MOBNR, a different key from the MOB_NR used by getMobNr.
     */
    public String getDialIncNr (){
        return sharedPreferences.getString(INC_MOBNR, "");
    }

    public void setDialIncNr (String nr){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(INC_MOBNR, nr);
        editor.apply();
    }

    /**
     * The boxed result is never null, because getBoolean falls back to false when the key is
     * missing.
     */
    public Boolean getIncomingRecording (){
        return sharedPreferences.getBoolean(INC_REC, false);
    }

    /**
     * putBoolean takes a primitive, so a null Boolean argument throws NullPointerException; the
     * same holds for the other Boolean setters.
     */
    public void setIncomingRecording (Boolean recording){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(INC_REC, recording);
        editor.apply();
    }

    public Boolean getOutgoingRecording (){
        return sharedPreferences.getBoolean(OUT_REC, false);
    }

    public void setOutgoingRecording (Boolean recording){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(OUT_REC, recording);
        editor.apply();
    }

    public Boolean getMaskNumber (){
        return sharedPreferences.getBoolean(MASK_NR, false);
    }

    public void setMaskNumber (Boolean mask){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MASK_NR, mask);
        editor.apply();
    }

    public Boolean getCampRecSetting (){
        return sharedPreferences.getBoolean(CAMP_RECSET, false);
    }

    public void setCampRecSetting (Boolean campRec){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CAMP_RECSET, campRec);
        editor.apply();
    }

    /**
     * Stored under CAMP_AUTODIAL and returns 1 when unset.
     */
    public Integer getCampaignMode() {
        return sharedPreferences.getInt(CAMP_AUTODIAL, 1);
    }

    public void setCampaignMode(Integer autoDial) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CAMP_AUTODIAL, autoDial);
        editor.apply();
    }

    /**
     * Returns false when unset; like every key here it lives in the file, so a stored value
     * survives a process restart until something overwrites it.
     */
    public Boolean getDialScreenActive (){
        return sharedPreferences.getBoolean(DIAL_SCR_ACTIVE, false);
    }

    public void setDialScreenActive (Boolean active){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DIAL_SCR_ACTIVE, active);
        editor.apply();
    }

    /**
     * Returns false until setIsIncomingDispo has stored a value.
     */
    public Boolean getIsIncomingDispo (){
        return sharedPreferences.getBoolean(INCOMING_DISPO, false);
    }

    public void setIsIncomingDispo (Boolean dispo){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(INCOMING_DISPO, dispo);
        editor.apply();
    }
}
