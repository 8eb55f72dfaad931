package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import de.obmenix.ifak.persistence.db.IFDataManager;
import de.velvilia.app.Constants;

/**
 * The tracking module as the app meets it: its database and the app's login and logout
 * broadcasts.
 */
public final class TrackingModule {

	private TrackingModule() {}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Robolectric keeps static fields from test to test, but not the files of the last test. */
	public static void freshDatabase() throws Exception {
		Field field = IFDataManager.class.getDeclaredField("dataManager");
		field.setAccessible(true);
		IFDataManager old = (IFDataManager) field.get(null);
		if (old != null) {
			old.close();
		}
		field.set(null, null);
	}

	public static IFDataManager database() throws Exception {
		return IFDataManager.getInstance(context());
	}

	public static void login(String email) {
		broadcast(new Intent(Constants.LOGIN_INTENT_ACTION).putExtra("email", email));
	}

	public static void logout(String email) {
		broadcast(new Intent(Constants.LOGOUT_INTENT_ACTION).putExtra("email", email));
	}

	private static void broadcast(Intent intent) {
		context().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
