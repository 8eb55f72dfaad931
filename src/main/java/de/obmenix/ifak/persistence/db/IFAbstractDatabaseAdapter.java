package de.obmenix.ifak.persistence.db;

/**
 * Base for the database adapters: shared table names, file name, schema version and create
 * statements, with open, close and reset left to subclasses.
 */
public abstract class IFAbstractDatabaseAdapter {


	/**
	 * Each entity name must stay equal to the table name used in the create statements below.
	 */
	public static final String ENTITY_USER = "user";
    public static final String ENTITY_INTERVAL = "interval";
    public static final String ENTITY_TRACKEDDATA_ACTIVEAPP = "td_activeapp";
    public static final String ENTITY_TRACKEDDATA_CONNECTIVITY = "td_connectivity";
    public static final String ENTITY_TRACKEDDATA_GPS = "td_gps";
    public static final String ENTITY_TRACKEDDATA_TRAFFIC = "td_traffic";
    public static final String ENTITY_TRACKEDDATA_URL = "td_url";
    public static final String ENTITY_COMMON_CONFIG = "common_config";
    public static final String ENTITY_DEFAULT_CONFIG = "default_config";
    public static final String ENTITY_SURVEY_CONFIG = "survey_config";
    public static final String ENTITY_ERRORLOG = "errorlog";

	/**
	 * File name handed to the SQLite helper; changing it opens a new, empty database that gets
	 * created rather than upgraded.
	 */
	protected static final String DATABASE_NAME = "ifakdatabase.db";
	/**
	 * Raising this makes the helper run onUpgrade from the stored version. The upgrade loop
	 * applies one case per step, so version 4 means cases 1 to 3 have run. A new version needs a
	 * matching case there and the same change in the create statements, which new installs run
	 * instead of the upgrades.
	 */
	protected final static int DATABASE_VERSION = 4;
	

    /**Constant Array containing all needed SQL commands to create the schema in the database */
	protected static final String SQL_CREATE_SCHEMA[] = {
      "CREATE TABLE IF NOT EXISTS user (userid INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE )",

			"CREATE TABLE IF NOT EXISTS interval (uuid TEXT PRIMARY KEY, interval INTEGER, time INTEGER, userid INTEGER," +
			" deleted INTEGER(1) DEFAULT 0, " +
			"FOREIGN KEY(userid) REFERENCES user(userid) ON DELETE CASCADE)",

      "CREATE TABLE IF NOT EXISTS td_activeapp (id INTEGER PRIMARY KEY AUTOINCREMENT, interval_id TEXT, time INTEGER, " +
      "active_app TEXT, surveyids TEXT, FOREIGN KEY(interval_id) REFERENCES interval(uuid) ON DELETE CASCADE)",

      "CREATE TABLE IF NOT EXISTS td_connectivity (id INTEGER PRIMARY KEY AUTOINCREMENT, interval_id TEXT," +
      " time INTEGER, connectivity TEXT, surveyids TEXT, FOREIGN KEY(interval_id) REFERENCES interval(uuid) ON DELETE CASCADE)",

      "CREATE TABLE IF NOT EXISTS td_gps (id INTEGER PRIMARY KEY AUTOINCREMENT, interval_id TEXT, time INTEGER, lat REAL, lon REAL," +
      " gps_enabled INTEGER(1) DEFAULT 0, gps_receiving INTEGER(1) DEFAULT 0, accuracy REAL, surveyids TEXT," +
      " FOREIGN KEY(interval_id) REFERENCES interval(uuid) ON DELETE CASCADE)",

      "CREATE TABLE IF NOT EXISTS td_traffic (id INTEGER PRIMARY KEY AUTOINCREMENT, interval_id TEXT, time INTEGER," +
      " bytes_received INTEGER, bytes_transmitted INTEGER, surveyids TEXT," +
      " FOREIGN KEY(interval_id) REFERENCES interval(uuid) ON DELETE CASCADE)",

      "CREATE TABLE IF NOT EXISTS td_url (id INTEGER PRIMARY KEY AUTOINCREMENT, interval_id TEXT," +
      " time INTEGER, url text, surveyids TEXT," +
      " FOREIGN KEY(interval_id) REFERENCES interval(uuid) ON DELETE CASCADE )",

      "CREATE TABLE IF NOT EXISTS common_config (common_config_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, " +
      "upload_interval INTEGER, maximum_local_storage_in_bytes INTEGER, maximum_local_storage_in_percent REAL," +
      " trace_interval INTEGER, send_only_with_wifi_enabled INTEGER, gps_tracking_enabled INTEGER," +
      " url_tracking_enabled INTEGER, connectivity_tracking_enabled INTEGER, active_app_tracking_enabled INTEGER," +
      " traffic_tracking_enabled INTEGER," +
      " FOREIGN KEY(user_id) REFERENCES user(userid) ON DELETE CASCADE)",

      "CREATE TABLE IF NOT EXISTS default_config (default_config_id INTEGER PRIMARY KEY AUTOINCREMENT, common_config_id INTEGER," +
      " FOREIGN KEY(common_config_id) REFERENCES common_config(common_config_id) ON DELETE CASCADE )",

      "CREATE TABLE IF NOT EXISTS survey_config (survey_config_id INTEGER, common_config_id INTEGER," +
      " start_timestamp INTEGER, stop_timestamp INTEGER, title TEXT, efsid INTEGER, " +
      "FOREIGN KEY(common_config_id) REFERENCES common_config(common_config_id) ON DELETE CASCADE )",

      "CREATE TABLE IF NOT EXISTS errorlog (id INTEGER PRIMARY KEY AUTOINCREMENT, error_type TEXT, error_message TEXT," +
      " stacktrace TEXT, error_class TEXT, loglevel TEXT, timestamp DATETIME,userid INTEGER," +
      " FOREIGN KEY(userid) REFERENCES user(userid) ON DELETE CASCADE)"
  };
    /**An Array containing the name of all tables*/
	protected static final String SQL_TABLE_NAMES[] = { ENTITY_INTERVAL, ENTITY_TRACKEDDATA_ACTIVEAPP, ENTITY_TRACKEDDATA_CONNECTIVITY,
		ENTITY_TRACKEDDATA_GPS, ENTITY_TRACKEDDATA_TRAFFIC, ENTITY_TRACKEDDATA_URL, ENTITY_COMMON_CONFIG,
		ENTITY_DEFAULT_CONFIG, ENTITY_SURVEY_CONFIG, ENTITY_ERRORLOG };
	
	/**
	 * Subclasses may throw when the database cannot be opened.
	 */
	public abstract void open() throws Exception;
	public abstract void close();
	public abstract void reset();
	
}
