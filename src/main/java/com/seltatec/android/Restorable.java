/*
 * Declares a single method, restoreCurrentFragment, taking the Bundle to restore from.
 */
package com.seltatec.android;

import android.os.Bundle;

public interface Restorable {
	void restoreCurrentFragment(final Bundle bundle);
}
