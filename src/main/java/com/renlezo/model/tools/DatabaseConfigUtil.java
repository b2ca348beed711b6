/*
 * Generates the ORMLite table-config file that DatabaseHelper loads through R.raw.ormlite_config.
 */
package com.renlezo.model.tools;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	public static void main(String[] args) throws Exception {
		OrmLiteConfigUtil.writeConfigFile("ormlite_config.txt");
	}
}
