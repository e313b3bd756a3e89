package com.briberix.wayou.main;

import static org.junit.Assert.assertEquals;

import com.briberix.wayou.TestSupport;
import com.draveza.util.Utils;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.service.KFSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceAccountTest {

	@Test
	public void anExistingAccountOfTheDeviceIsLoggedInto() {
		TestSupport.device();
		String user = Utils.uniqueCode(TestSupport.app());
		KFSettingsManager settings = KFSettingsManager.getSettingsManager(TestSupport.app());
		assertEquals(1, KFIMInterfaces.register(user, user));
		settings.setUsername(null);
		settings.setPassword(null);

		ServiceTest.listsTheServicersAndOpensAChat();
		assertEquals(user, settings.getUsername());
	}
}
