package com.zalvolin.project.base.account;

import com.zalvolin.project.base.AppTestBase;

import java.util.List;

/** What the stand-in server holds, for the account tests. */
abstract class AccountTestBase extends AppTestBase {

	/** The password the server holds for the user of a phone. */
	String passwordOfPhone(String tel) throws Exception {
		for (Object u : (List<?>) held("users")) {
			if (tel.equals(field(u, "tel"))) {
				return (String) field(u, "password");
			}
		}
		return null;
	}
}
