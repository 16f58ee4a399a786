/*
 * Gives access to the Context in which an implementer runs.
 */
package com.sysavan.gemorolib.activities.base;

import android.content.Context;

public interface IBaseContext {

	Context getContext();

}
