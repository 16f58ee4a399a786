/*
 * Defines what the library's activities provide: a screen name, shared preferences, the Flurry
 * key, and a modal please-wait dialog. The dialog can take a theme and a cancelable flag, and its
 * message can be changed before it is dismissed.
 */
package com.sysavan.gemorolib.activities.base;

import android.content.SharedPreferences;

import com.sysavan.gemorolib.flurry.FlurryException;

public interface SysavanBaseActivity extends IBaseContext {

	String getScreenName();

	SharedPreferences getPreferences();

	String getFlurryKey() throws FlurryException;

	void showPleaseWaitDialog();

	void showPleaseWaitDialog(boolean cancelable);

	void showPleaseWaitDialog(int theme);

	void showPleaseWaitDialog(int theme, boolean cancelable);

	void dismissPleaseWaitDialog();

	void updatePleaseWaitDialogMessage(final int messageId);

	void updatePleaseWaitDialogMessage(final String message);

}
