/*
 * Keeps the app's settings and session values in one private SharedPreferences file, with a typed
 * getter and setter for each key. Private readX and writeX helpers wrap the file. Each write goes
 * through apply(), which updates the in-memory values at once and saves to disk in the background.
 * A write is skipped when isNullString rejects its key. The token, sequence, time and size values
 * are also cached in instance fields: getters fill the cache from storage, and setters update it
 * together with the write, so a write made through another AppPreferences instance is not seen
 * once this cache is filled.
 */
package com.galnelin.download.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.strings.StringTable;

import com.galnelin.download.base.BaseHelper;

public class AppPreferences extends BaseService {
    public void setEnabled(boolean val) {
        writeBoolean(enabledKey, val);
    }

    /**
     * A cache of 0 means not loaded, so the first call reads storage. If storage also yields 0,
     * every call reads storage again. setTimeMs updates the cache along with the stored value.
     */
    public long getCachedTimeMs() {
        if (0 == cachedTimeMs) {
            cachedTimeMs = readLong(timeKey);
        }
        return cachedTimeMs;
    }

    /**
     * Opens the file in MODE_PRIVATE. Instances opened on the same file name see the same stored
     * data, but each has its own cached fields.
     */
    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
    }

    /**
     * When the key is rejected, the value is dropped and nothing is reported. All String setters
     * below come through here.
     */
    private void writeString(String fieldName, String value) {

        if (isNullString(fieldName)) return;

        this.prefs.edit().putString(fieldName, value).apply();
    }

    /**
     * A missing key yields BaseHelper.defaultFlag. isFlagged reads through here, while isEnabled
     * and isManualCompleted use a fixed false default.
     */
    private boolean readBoolean(String fieldName) {
        boolean result = prefs.getBoolean(fieldName, BaseHelper.defaultFlag);

        return result;
    }

    /**
     * A missing key yields BaseHelper.sentinelInt, which getSequence then treats by its sign.
     */
    private int readInt(String fieldName) {
        return prefs.getInt(fieldName, BaseHelper.sentinelInt);
    }

    /**
     * Uses the same int sentinel, widened to long, as the default for every long key, including
     * the offer values.
     */
    private long readLong(String fieldName) {
        return prefs.getLong(fieldName, BaseHelper.sentinelInt);
    }

    /**
     * A missing key yields BaseHelper.emptyString. getUserName is the one String getter that
     * returns null instead.
     */
    private String readString(String fieldName) {
        String result = prefs.getString(fieldName, BaseHelper.emptyString);

        return result;
    }

    private void writeBoolean(String fieldName, boolean value) {
        if (!isNullString(fieldName)) {
            this.prefs.edit().putBoolean(fieldName, value).apply();
        }
    }

    /**
     * Reads the file directly with a false default rather than through readBoolean, so its default
     * does not follow BaseHelper.defaultFlag.
     */
    public boolean isEnabled() {
        return this.prefs.getBoolean(enabledKey, false);
    }

    /**
     * Reloads from storage on every call while the cache fails isNullString. setCachedToken keeps
     * the cache and storage in step.
     */
    public String getCachedToken() {
        if (isNullString(cachedToken)) {
            cachedToken = readString(tokenKey);
        }

        return cachedToken;
    }

    public String getSettings() {
        return readString(settingsKey);
    }

    /**
     * Reads storage only while the cache is 0; setSize keeps the cache in step.
     */
    public long getCachedSize() {
        if (0 == cachedSize) {
            cachedSize = readLong(sizeKey);
        }
        return cachedSize;
    }

    public String getSecret() {
        return readString(secretKey);
    }

    public void setSecret(String text) {
        writeString(secretKey, text);
    }

    public String getServerKey() {
        return readString(serverKey);
    }

    /**
     * A cached value of zero or below counts as not loaded. A stored value that is itself zero or
     * negative is returned, but it is read again on the next call. The int from readInt widens to
     * the long result.
     */
    public long getSequence() {
        if (cachedSequence <= 0) {
            cachedSequence = readInt(sequenceKey);
        }

        return cachedSequence;
    }

    /**
     * Decimal text of getSequence, e.g. a stored 42 gives "42".
     */
    public String getSequenceText() {
        return String.valueOf(getSequence());
    }

    public void setEmail(String text) {
        writeString(emailKey, text);
    }

    public String getAddress() {
        return readString(addressKey);
    }

    public void setAddress(String text) {
        writeString(addressKey, text);
    }

    /**
     * Writes first and then sets the cache, so a positive value is returned by the next
     * getSequence without touching storage.
     */
    public void setSequence(int token) {
        writeInt(sequenceKey, token);
        cachedSequence = token;
    }

    public void setLastSync(String dt) {
        writeString(lastSyncKey, dt);
    }

    /**
     * The log line puts a fixed "***" between two table strings, so the token text itself never
     * reaches the log.
     */
    public void setCachedToken(String token) {
        Log.i(StringTable.decode(26), StringTable.decode(27) + "***" + StringTable.decode(28));

        writeString(tokenKey, token);
        cachedToken = token;
    }

    public String getRefreshToken() {
        return readString(refreshKey);
    }

    public void setRefreshToken(String tok) {
        writeString(refreshKey, tok);
    }

    public void setServerKey(String text) {
        writeString(serverKey, text);
    }

    public String getEmail() {
        return readString(emailKey);
    }

    public void setUserId(String id) {
        writeString(userIdKey, id);
    }

    public boolean isFlagged() {
        return readBoolean(flagKey);
    }

    private void writeInt(String keyName, int value) {
        if (!isNullString(keyName)) {
            this.prefs.edit().putInt(keyName, value).apply();
        }
    }

    /**
     * Storage and cache change together. Writing 0 leaves the cache at 0, so the next
     * getCachedSize reads storage and gets the same 0, because apply() has already updated the
     * in-memory value.
     */
    public void setSize(long value) {
        writeLong(sizeKey, value);
        cachedSize = value;
    }

    public void setSettings(String value) {
        writeString(settingsKey, value);
    }

    public void setUserName(String username) {
        writeString(userNameKey, username);
    }

    private void writeLong(String fieldName, long value) {

        if (!isNullString(fieldName)) {
            this.prefs.edit().putLong(fieldName, value).apply();
        }
    }

    public String getLastSync() {
        return readString(lastSyncKey);
    }


    /**
     * Same pairing as setSize, here for timeKey and cachedTimeMs.
     */
    public void setTimeMs(long value) {
        writeLong(timeKey, value);
        cachedTimeMs = value;
    }

    public void setFlagged(boolean value) {
        writeBoolean(flagKey, value);
    }

    public void setIntValue(int value) {
        writeInt(intKey, value);
    }




    public String getUserId() {
        return readString(userIdKey);
    }

    /**
     * Bypasses readString, so a name that was never stored comes back as null rather than
     * BaseHelper.emptyString.
     */
    public String getUserName() {
        return prefs.getString(userNameKey, null);
    }

    public String getPhone() {
        return readString(phoneKey);
    }

    public void setUserPhone(String text) {
        writeString(phoneKey, text);
    }

    public void setUserExternalId(String text) {
        writeString(externalIdKey, text);
    }

    public void setUserTelegramLink(String text) {
        writeString(telegramLinkKey, text);
    }

    public String getChatTag() {
        return readString(chatTagKey);
    }

    /**
     * Returns a static value set when the class loads. It is never read from or written to the
     * preference file.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public String getSessionId() {
        return readString(sessionIdKey);
    }

    public void setSessionId(String text) {
        writeString(sessionIdKey, text);
    }

    /**
     * The three offer values are plain long keys with no caching. Each read falls back to the
     * sentinel when the key is absent.
     */
    public long getOfferStartTime() {
        return readLong(offerStartKey);
    }

    public void setOfferStartTime(long value) {
        writeLong(offerStartKey, value);
    }

    public long getOfferDuration() {
        return readLong(offerDurationKey);
    }

    public void setOfferDuration(long value) {
        writeLong(offerDurationKey, value);
    }

    public long getOfferSecondsLeft() {
        return readLong(offerSecondsKey);
    }

    public void setOfferSecondsLeft(long value) {
        writeLong(offerSecondsKey, value);
    }

    public boolean isManualCompleted() {
        return this.prefs.getBoolean(manualCompletedKey, false);
    }

    public void setManualCompleted(boolean value) {
        writeBoolean(manualCompletedKey, value);
    }

    public String getCustomVideoUrl() {
        return readString(videoUrlKey);
    }

    public void setCustomVideoUrl(String text) {
        writeString(videoUrlKey, text);
    }

    public String getUploadedFile() {
        return readString(uploadedFileKey);
    }

    public void setUploadedFile(String text) {
        writeString(uploadedFileKey, text);
    }

    /**
     * Starts as null, so the first getCachedToken reads storage.
     */
    private String cachedToken;
    /**
     * Starts at the sentinel, which getSequence reloads over whenever it is not positive.
     */
    private int cachedSequence = BaseHelper.sentinelInt;
    /**
     * 0 marks the time and size caches as not yet loaded.
     */
    private long cachedTimeMs = 0;
    private long cachedSize = 0;
    /**
     * Set once in the constructor and used by every read and write.
     */
    private SharedPreferences prefs;

    /**
     * Static keys are initialized in textual order when the class loads, so these field
     * initializers run before the static block below.
     */
    private static String prefsFileName = StringTable.decode(31);
    private static String tokenKey = StringTable.decode(32);
    private static String sequenceKey = StringTable.decode(33);
    private static String serverKey = StringTable.decode(34);
    private static String emailKey = StringTable.decode(35);
    private static String userNameKey = StringTable.decode(36);
    private static String refreshKey = StringTable.decode(37);
    private static String lastSyncKey = StringTable.decode(38);
    private static String userIdKey = StringTable.decode(39);
    private static String settingsKey = StringTable.decode(40);
    private static String flagKey = StringTable.decode(41);
    /**
     * These six keys are assigned in the static block below.
     */
    private static String intKey;
    private static String addressKey;
    private static String secretKey;
    private static String timeKey;
    private static String sizeKey;
    private static String enabledKey;
    private static String phoneKey = StringTable.decode(635);
    private static String externalIdKey = StringTable.decode(636);
    private static String telegramLinkKey = StringTable.decode(637);
    private static String chatTagKey = StringTable.decode(638);
    private static String sessionIdKey = StringTable.decode(639);
    private static String offerStartKey = StringTable.decode(640);
    private static String offerDurationKey = StringTable.decode(641);
    private static String offerSecondsKey = StringTable.decode(642);
    private static String manualCompletedKey = StringTable.decode(643);
    private static String videoUrlKey = StringTable.decode(644);
    private static String uploadedFileKey = StringTable.decode(645);
    private static String deviceType = StringTable.decode(646);

    static {
        // Completes the remaining keys during class initialization, before any instance can read
        // or write them.
        StringTable.decode(42);
        intKey = StringTable.decode(43);
        StringTable.decode(44);
        addressKey = StringTable.decode(45);
        secretKey = StringTable.decode(46);
        timeKey = StringTable.decode(47);
        sizeKey = StringTable.decode(48);
        enabledKey = StringTable.decode(49);
    }

}
