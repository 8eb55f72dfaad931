package de.obmenix.ifak.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.obmenix.ifak.R;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFInterval;
import de.obmenix.ifak.model.IFSurveyConfig;
import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.dao.IFIntervalDAO;
import de.obmenix.ifak.persistence.dao.IFSurveyConfigDAO;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.scheduler.IFConfigAlarmReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Talks to the tracking service at the setting ifak_server_url: fetches the current user's survey
 * configurations and sends the stored intervals with their tracked data. Only the @Expose fields
 * travel.
 */
public class IFRestService {

    private Context context;

    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private IFRestService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new one on the given context: it keeps nothing between calls. */
    public static IFRestService getInstance(Context context) {
        return new IFRestService(context);
    }

    /**
     * Replaces the current user's stored survey configurations with the server's and sets the
     * config alarm to the next survey start or stop among them.
     */
    public void downloadSurveyConfigFromServer() throws Exception {
        IFUser user = IFMingleUserService.getInstance(context).getCurrentUserFromDatabase();
        String json = request("GET", "/survey_configs?username=" + URLEncoder.encode(user.getUsername(), "UTF-8"), null);
        IFSurveyConfig[] surveyConfigs = gson.fromJson(json, IFSurveyConfig[].class);
        IFSurveyConfigDAO surveyConfigDAO = IFDataManager.getInstance(context).getSurveyConfigDAO(context);
        surveyConfigDAO.deleteByUserID(user.getUserid());
        for (IFSurveyConfig surveyConfig : surveyConfigs) {
            surveyConfig.setUserid(user.getUserid());
            surveyConfigDAO.insert(surveyConfig);
        }
        new IFConfigAlarmReceiver().setAlarm(context);
    }

    /**
     * Sends every stored interval with its tracked data (under gps, url, connectivity, activeApp
     * and traffic); once the server has taken them they are deleted, their data with them.
     */
    public void sendIntervalsToServer() throws Exception {
        IFDataManager dataManager = IFDataManager.getInstance(context);
        IFIntervalDAO intervalDAO = dataManager.getIntervalDAO();
        List<IFInterval> intervals = intervalDAO.loadEntities(null, null);
        JsonArray body = new JsonArray();
        for (IFInterval interval : intervals) {
            JsonObject entry = gson.toJsonTree(interval).getAsJsonObject();
            entry.add("gps", gson.toJsonTree(dataManager.getGpsDAO().loadEntities(interval.getUuid())));
            entry.add("url", gson.toJsonTree(dataManager.getUrlDAO().loadEntities(interval.getUuid())));
            entry.add("connectivity", gson.toJsonTree(dataManager.getConnectivityDAO().loadEntities(interval.getUuid())));
            entry.add("activeApp", gson.toJsonTree(dataManager.getActiveAppDAO().loadEntities(interval.getUuid())));
            entry.add("traffic", gson.toJsonTree(dataManager.getTrafficDAO().loadEntities(interval.getUuid())));
            body.add(entry);
        }
        request("POST", "/intervals", body.toString());
        // the tracked data goes with its interval (ON DELETE CASCADE)
        intervalDAO.delete(intervals);
    }

    /** Throws unless the server answers 2xx; returns the answer's body. */
    private String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.ifak_server_url) + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException(method + " " + path + " answered " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
