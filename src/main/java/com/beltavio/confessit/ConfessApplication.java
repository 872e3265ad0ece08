/*
 * Loads the commandments and sins from a JSON asset into id-keyed SparseArrays at startup. It
 * keeps the set of selected sin ids in memory. It stores named sessions, each a copy of that set
 * with an optional password, as one serialized map in the app's files directory. onCreate must run
 * first, because it fills the examine maps and reads the saved map that every other method relies
 * on. Saving copies the live selection into a Session and rewrites the whole file; loading checks
 * the password, copies the stored set back into the live selection and makes that name current.
 */
package com.beltavio.confessit;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Scanner;

/**
 * Holds the examine data loaded from assets, the current selection of sins and the saved
 * sessions, which are kept in the app's private files.
 */
public class ConfessApplication extends Application {
    private static final String EXAMINE_ASSET = "examine.json";
    private static final String SESSIONS_FILE = "sessions.ser";

    /**
     * Static so getAppContext works without an instance; it stays null until onCreate has run.
     */
    private static Context sAppContext;

    private SparseArray<CommandmentItem> mCommandmentMap = new SparseArray<>();
    private SparseArray<SinItem> mSinMap = new SparseArray<>();
    /**
     * For each commandment id, the ids of its sins in the order they appear in the sins array;
     * each commandment gets an empty list before any sin is added.
     */
    private SparseArray<List<Integer>> mSinsByCommandmentMap = new SparseArray<>();

    /**
     * The live selection starts empty on every process start; only saveSession and
     * overwriteCurrentSession copy it to disk.
     */
    private HashSet<Integer> mSelectedSinIds = new HashSet<>();
    /**
     * Maps each name to its session in the order names were first saved; putting an existing name
     * replaces its session but keeps its place, so getSavedSessions lists names in first-save
     * order.
     */
    private LinkedHashMap<String, Session> mSessions;
    /**
     * Null until a session is saved or loaded; it is not written to disk, so a restarted process
     * starts with none.
     */
    private String mCurrentSession;

    /**
     * A saved selection; password is null for a session saved without one.
     */
    private static class Session implements Serializable {
        HashSet<Integer> sinIds;
        SessionPassword password;

        Session(HashSet<Integer> sinIds, SessionPassword password) {
            // Copied so that later ticks in the live selection do not change this saved session
            // until it is saved again.
            this.sinIds = new HashSet<>(sinIds);
            this.password = password;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        loadExamineData();
        // readSessions returns an empty map when no file exists, so mSessions is not null after
        // onCreate.
        mSessions = readSessions();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public SparseArray<CommandmentItem> getCommandmentMap() {
        return mCommandmentMap;
    }

    public SparseArray<SinItem> getSinMap() {
        return mSinMap;
    }

    public SparseArray<List<Integer>> getSinsByCommandmentMap() {
        return mSinsByCommandmentMap;
    }

    public boolean isSinIdSelected(int sinId) {
        return mSelectedSinIds.contains(sinId);
    }

    public void setSinIdSelected(int sinId, boolean selected) {
        if (selected) {
            mSelectedSinIds.add(sinId);
        } else {
            mSelectedSinIds.remove(sinId);
        }
    }

    public String getCurrentSession() {
        return mCurrentSession;
    }

    public List<String> getSavedSessions() {
        return new ArrayList<>(mSessions.keySet());
    }

    /**
     * Saves the current selection under name, replacing a session of that name, and makes it the
     * current session. A null password saves it unprotected.
     */
    public void saveSession(String name, String password) {
        mSessions.put(name, new Session(mSelectedSinIds,
                password == null ? null : new SessionPassword(password)));
        mCurrentSession = name;
        writeSessions();
    }

    /**
     * Saves the current selection under the current session name, keeping its password.
     */
    public void overwriteCurrentSession() {
        // mCurrentSession must name a saved session, as it does after saveSession or loadSession;
        // the old session's password object is carried over unchanged.
        mSessions.put(mCurrentSession, new Session(mSelectedSinIds, mSessions.get(mCurrentSession).password));
        writeSessions();
    }

    public boolean verifyPassword(String name, String password) {
        SessionPassword sessionPassword = mSessions.get(name).password;
        // An unprotected session accepts any password, null included; a protected one rejects null
        // and otherwise defers to SessionPassword. The name must be a saved session, since its
        // lookup is dereferenced directly.
        return sessionPassword == null || (password != null && sessionPassword.verifyPassword(password));
    }

    public void loadSession(String name, String password) throws GeneralSecurityException {
        // The check comes first, so a wrong password leaves both the selection and the current
        // session untouched.
        if (!verifyPassword(name, password)) {
            throw new GeneralSecurityException("Invalid password for session " + name);
        }
        // Copied so that ticking sins afterwards leaves the stored session as it was until it is
        // saved again.
        mSelectedSinIds = new HashSet<>(mSessions.get(name).sinIds);
        mCurrentSession = name;
    }

    private void loadExamineData() {
        try (InputStream in = getAssets().open(EXAMINE_ASSET)) {
            // The \A delimiter makes next() return the whole stream as one token, so the asset is
            // parsed as a single JSON object.
            JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONArray commandments = data.getJSONArray("commandments");
            for (int i = 0; i < commandments.length(); i++) {
                JSONObject c = commandments.getJSONObject(i);
                CommandmentItem item = new CommandmentItem();
                item.setTitle(c.getString("title"));
                item.setText(c.getString("text"));
                item.setDetail(c.getString("detail"));
                mCommandmentMap.put(c.getInt("id"), item);
                // This empty list is what the sin loop below appends to.
                mSinsByCommandmentMap.put(c.getInt("id"), new ArrayList<Integer>());
            }
            // Sins are read after all commandments, and each sin's commandmentId must name a
            // commandment from the array above so that its list can be found.
            JSONArray sins = data.getJSONArray("sins");
            for (int i = 0; i < sins.length(); i++) {
                JSONObject s = sins.getJSONObject(i);
                SinItem item = new SinItem();
                item.setId(s.getInt("id"));
                item.setCommandmentId(s.getInt("commandmentId"));
                item.setText(s.getString("text"));
                item.setTextDid(s.getString("textDid"));
                item.setDetail(s.getString("detail"));
                item.setMortal(s.getBoolean("mortal"));
                item.setAdult(s.getBoolean("adult"));
                item.setTeen(s.getBoolean("teen"));
                item.setChild(s.getBoolean("child"));
                item.setCommon(s.getBoolean("common"));
                item.setMarried(s.getBoolean("married"));
                mSinMap.put(item.getId(), item);
                mSinsByCommandmentMap.get(item.getCommandmentId()).add(item.getId());
            }
        } catch (IOException | JSONException e) {
            // A missing key or an unreadable asset stops startup instead of leaving the maps
            // partly filled.
            throw new IllegalStateException("Cannot read " + EXAMINE_ASSET, e);
        }
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, Session> readSessions() {
        File file = new File(getFilesDir(), SESSIONS_FILE);
        if (!file.exists()) {
            return new LinkedHashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked because readObject returns Object; the file holds the map that
            // writeSessions wrote.
            return (LinkedHashMap<String, Session>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read saved sessions", e);
        }
    }

    private void writeSessions() {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(getFilesDir(), SESSIONS_FILE)))) {
            // The whole map is written on each save, replacing the previous file.
            out.writeObject(mSessions);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write saved sessions", e);
        }
    }
}
