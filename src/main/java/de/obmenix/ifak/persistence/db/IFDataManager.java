package de.obmenix.ifak.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.obmenix.ifak.persistence.dao.IFActiveAppDAO;
import de.obmenix.ifak.persistence.dao.IFConnectivityDAO;
import de.obmenix.ifak.persistence.dao.IFDefaultConfigDAO;
import de.obmenix.ifak.persistence.dao.IFErrorLogDAO;
import de.obmenix.ifak.persistence.dao.IFGpsDAO;
import de.obmenix.ifak.persistence.dao.IFIntervalDAO;
import de.obmenix.ifak.persistence.dao.IFSurveyConfigDAO;
import de.obmenix.ifak.persistence.dao.IFTrafficDAO;
import de.obmenix.ifak.persistence.dao.IFUrlDAO;
import de.obmenix.ifak.persistence.dao.IFUserDAO;

import java.io.File;

/**
 * Single shared adapter: one writable SQLite connection and one lazily built DAO per table, all
 * bound to that connection.
 */
public class IFDataManager extends IFAbstractDatabaseAdapter {

    private SQLiteDatabase database;
    private IFDBHelper dbHelper;

    private IFUserDAO userDAO;
    private IFIntervalDAO intervalDAO;
    private IFGpsDAO gpsDAO;
    private IFConnectivityDAO connectivityDAO;
    private IFActiveAppDAO activeAppDAO;
    private IFTrafficDAO trafficDAO;
    private IFUrlDAO urlDAO;
    private IFErrorLogDAO errorLogDAO;

    private IFDefaultConfigDAO defaultConfigDAO;
    private IFSurveyConfigDAO surveyConfigDAO;

    /**For better accessibility / implementing a Singleton pattern*/
    private static IFDataManager dataManager = null;

    /**
     * The first call creates and opens the instance; later calls return it unchanged, ignore the
     * context and do not reopen it after close().
     */
    public static IFDataManager getInstance(Context context) throws Exception {
        if (dataManager == null) {
            dataManager = new IFDataManager(context);
            dataManager.open();
        }
        return dataManager;
    }

    private IFDataManager(Context context) throws Exception {
        dbHelper = new IFDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void open() throws Exception {
        database = dbHelper.getWritableDatabase();
        if(!database.isReadOnly()) {
            database.execSQL("PRAGMA foreign_keys = ON;");
        }
    }

    @Override
    public void close() {
        // DAOs are dropped together with the connection they were built on. After close(), call
        // open() before any getter, or new DAOs receive a null database.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
            userDAO = null;
            intervalDAO = null;
            activeAppDAO = null;
            connectivityDAO = null;
            gpsDAO = null;
            trafficDAO = null;
            urlDAO = null;
            errorLogDAO = null;
            defaultConfigDAO = null;
            surveyConfigDAO = null;
        }
    }

    @Override
    public void reset() {
        this.openDbIfNull();
        // Drops the tables of SQL_TABLE_NAMES and creates them anew; the user table stays.
        for (String table : SQL_TABLE_NAMES) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
        }
        dbHelper.onCreate(database);
    }

    private void openDbIfNull(){
        // An open failure is only printed, so database can still be null afterwards.
        if(database == null || !database.isOpen()){
            try {
                /**Open the db*/
                this.open();
            } catch (Exception e) { e.printStackTrace();}
        }
    }

    public long getDBSize() {
        // Size in bytes of the main database file only; needs an open database, since getPath is
        // called on it.
        File f = new File(database.getPath());
        return f.length();
    }

    public IFUserDAO getUserDAO() {
        // Built once and reused until close() clears it.
        if(this.userDAO == null) {
            this.userDAO = new IFUserDAO(database);
        }
        return this.userDAO;
    }

    public IFIntervalDAO getIntervalDAO() {
        if(this.intervalDAO == null) {
            this.intervalDAO = new IFIntervalDAO(database);
        }
        return this.intervalDAO;
    }

    public IFTrafficDAO getTrafficDAO() {
        if (this.trafficDAO == null) {
            this.trafficDAO = new IFTrafficDAO(database);
        }
        return this.trafficDAO;
    }

    public IFActiveAppDAO getActiveAppDAO() {
        if(activeAppDAO == null) {
            this.activeAppDAO = new IFActiveAppDAO(database);
        }
        return this.activeAppDAO;
    }

    public IFConnectivityDAO getConnectivityDAO() {
        if(connectivityDAO == null) {
            this.connectivityDAO = new IFConnectivityDAO(database);
        }
        return this.connectivityDAO;
    }

    public IFGpsDAO getGpsDAO() {
        if(gpsDAO == null) {
            this.gpsDAO = new IFGpsDAO(database);
        }
        return this.gpsDAO;
    }

    public IFUrlDAO getUrlDAO() {
        if(urlDAO == null) {
            this.urlDAO = new IFUrlDAO(database);
        }
        return this.urlDAO;
    }

    public IFErrorLogDAO getErrorLogDAO() {
        if(errorLogDAO == null) {
            this.errorLogDAO = new IFErrorLogDAO(database);
        }
        return this.errorLogDAO;
    }

    /**
     * Config DAOs also need a context, and their constructors may throw.
     */
    public IFDefaultConfigDAO getDefaultConfigDAO(Context context) throws Exception {
        if(this.defaultConfigDAO == null) {
            this.defaultConfigDAO = new IFDefaultConfigDAO(context, database);
        }
        return this.defaultConfigDAO;
    }

    public IFSurveyConfigDAO getSurveyConfigDAO(Context context) throws Exception {
        if(this.surveyConfigDAO == null) {
            this.surveyConfigDAO = new IFSurveyConfigDAO(context, database);
        }
        return this.surveyConfigDAO;
    }

    /**SQLiteHelper used in IFDataManager Class to manage scheme generation */
    private static class IFDBHelper extends SQLiteOpenHelper {

        /**Default Constructor overtaken from its parent constructor*/
        public IFDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            /**Execute all defined SQL create commands*/
            for(int i = 0; i< IFDataManager.SQL_CREATE_SCHEMA.length; i++) {
                // Statements run in array order, so user, interval and common_config exist before
                // the tables whose foreign keys point to them.
                database.execSQL(IFDataManager.SQL_CREATE_SCHEMA[i]);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            /**Version handling for database upgrades*/
            int version = oldVersion;
            // Each pass moves one version up: upgrading from 1 to 4 runs cases 1, 2 and 3; from 3,
            // only case 3.
            while(version < newVersion){
                try {
                    switch(version){
                        case 1:{
                            // Copies survey_config into a new table and renames it back. Only the
                            // five listed columns carry over; efsid is added later by case 3.
                            String createTable = "CREATE TABLE IF NOT EXISTS tmp_survey (survey_config_id INTEGER, " +
                                    "common_config_id INTEGER, start_timestamp INTEGER, stop_timestamp INTEGER, title TEXT, FOREIGN KEY(common_config_id) " +
                                    "REFERENCES common_config(common_config_id) ON DELETE CASCADE )";
                            database.execSQL(createTable);
                            String transferData = "INSERT INTO tmp_survey(survey_config_id, common_config_id, start_timestamp," +
                                    " stop_timestamp, title)  SELECT survey_config_id, common_config_id," +
                                    " start_timestamp, stop_timestamp, title FROM survey_config;";
                            database.execSQL(transferData);
                            String deleteTable = "DROP TABLE survey_config;";
                            database.execSQL(deleteTable);
                            String switchTables = "ALTER TABLE tmp_survey RENAME TO survey_config";
                            database.execSQL(switchTables);
                            break;
                        }
                        case 2: {
                            // Adds surveyids to all five td_ tables.
                            String addGps = "ALTER TABLE td_gps ADD COLUMN surveyids TEXT;";
                            database.execSQL(addGps);
                            String addActiveApp = "ALTER TABLE td_activeapp ADD COLUMN surveyids TEXT;";
                            database.execSQL(addActiveApp);
                            String addConnectivity = "ALTER TABLE td_connectivity ADD COLUMN surveyids TEXT;";
                            database.execSQL(addConnectivity);
                            String addTraffic = "ALTER TABLE td_traffic ADD COLUMN surveyids TEXT;";
                            database.execSQL(addTraffic);
                            String addUrl = "ALTER TABLE td_url ADD COLUMN surveyids TEXT;";
                            database.execSQL(addUrl);
                            break;
                        }
                        case 3:{
                            // Last case, so it ends without a break; adding case 4 needs a break
                            // here first.
                            String addEfs = "ALTER TABLE survey_config ADD COLUMN efsid INTEGER;";
                            database.execSQL(addEfs);
                        }
                    }
                } catch(Exception e){
                    // A failed step is only logged; the loop still increments and runs the later
                    // steps.
                    e.printStackTrace();
                }
                version++;
            }

        }
    }

}
