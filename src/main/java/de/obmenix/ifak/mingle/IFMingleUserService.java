package de.obmenix.ifak.mingle;

import android.content.Context;
import android.content.SharedPreferences;

import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.dao.IFUserDAO;
import de.obmenix.ifak.persistence.db.IFDataManager;

/**
 * The tracking user is the one the app logged in with (its email is the username). The name of
 * the current user is kept in the preferences; the user and all his data live in the database.
 */
public class IFMingleUserService {

  private static final String PREFERENCES = "ifak_mingle_user";
  private static final String KEY_CURRENT_USERNAME = "current_username";

  private Context context;

  private IFMingleUserService (Context context) {
    this.context = context;
  }

  /**
   * The service holds nothing but the context, so each call hands out a new one.
   */
  public static IFMingleUserService getInstance (Context context) {
    return new IFMingleUserService(context);
  }

  /**
   * @return the logged in user, or null while nobody is logged in.
   */
  public IFUser getCurrentUserFromDatabase () throws Exception {
    String username = getPreferences().getString(KEY_CURRENT_USERNAME, null);
    if (username == null) {
      return null;
    }
    return IFDataManager.getInstance(context).getUserDAO().getUser(username);
  }

  /**
   * Makes the named user the current one. A user not yet known replaces the former users, whose
   * intervals, configurations and error log go with them.
   */
  public void setCurrentUser (String username) throws Exception {
    IFUserDAO userDAO = IFDataManager.getInstance(context).getUserDAO();
    IFUser user = userDAO.getUser(username);
    if (user == null) {
      userDAO.deleteAllUser();
      user = new IFUser();
      user.setUsername(username);
      user.setUserid(userDAO.insert(user));
    }
    getPreferences().edit().putString(KEY_CURRENT_USERNAME, username).commit();
  }

  /**
   * Removes the named user with his data; afterwards nobody is logged in.
   */
  public void removeUser (String username) throws Exception {
    IFDataManager.getInstance(context).getUserDAO().deleteUser(username);
    getPreferences().edit().remove(KEY_CURRENT_USERNAME).commit();
  }

  private SharedPreferences getPreferences () {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }
}
