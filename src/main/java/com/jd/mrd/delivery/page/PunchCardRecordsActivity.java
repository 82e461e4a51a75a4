/*
 * Sets up the punch-card records screen on top of BaseActivity: onCreate inflates the
 * punch_card_records layout and looks up the list view meant to show PunchCardRecords rows.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.widget.ListView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.PunchCardRecords;

import java.util.ArrayList;

public class PunchCardRecordsActivity extends BaseActivity {

	private ListView punchDetailLv;
	private PunchCardRecordsListAdapter punchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punch_card_records);
		punchDetailLv = (ListView) findViewById(R.id.punch_detail_lv);
		ArrayList<PunchCardRecords> listPunchCardRecords = new ArrayList<PunchCardRecords>();
	}

}
