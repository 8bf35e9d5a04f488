/*
 * Activity whose onCreate only calls through to qz_Activity and adds no behaviour of its own.
 */
package com.fc.center.fone_40990_1944163142;

import android.os.Bundle;

public class RamadanFone_v122 extends qz_Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
