package com.sysavan.gemorolib.chips;

import android.accounts.Account;

/**
 * An interface to allow activities to specify the account in effect.
 * <p>
 * {@code Activity} subclasses used to provide address-chips in text fields in the application should implement this interface if they can
 * determine the account in effect.
 */
public interface AccountSpecifier {

	/**
	 * Sets the account in effect for the activity hosting the chips-enabled field.
	 * 
	 * @param account
	 *            the {@code Account} in effect
	 */
	void setAccount(Account account);

}
