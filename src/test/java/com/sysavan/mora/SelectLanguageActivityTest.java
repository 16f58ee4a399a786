package com.sysavan.mora;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest
{
	@Test
	public void launcherShowsTheThreeCountryButtons()
	{
		SelectLanguageActivity activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.btnNederland));
		assertNotNull(activity.findViewById(R.id.btnBelgie));
		assertNotNull(activity.findViewById(R.id.btnBelgique));
	}
}
