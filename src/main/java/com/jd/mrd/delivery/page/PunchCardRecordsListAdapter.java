/*
 * Binds a list of PunchCardRecords to timeline rows. Each row shows the day, weekday and status
 * text in the typeface from FontUtil, an icon picked by status, and connector lines above and
 * below picked by the row's position. Rows are display-only, and free drops the context and
 * typeface references once the list is no longer needed.
 */
package com.jd.mrd.delivery.page;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.PunchCardRecords;
import com.jd.mrd.delivery.util.FontUtil;

import java.util.List;

/**
 * Adapter for punch card records
 */
public class PunchCardRecordsListAdapter extends BaseAdapter {

	private Context context = null;

	private LayoutInflater mInflater;

	private List<PunchCardRecords> listPunchCardRecords;
	
	private Typeface type;

	public PunchCardRecordsListAdapter(Context context,List<PunchCardRecords> listPunchCardRecords) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listPunchCardRecords = listPunchCardRecords;
		this.type = FontUtil.getSIMYOU(context);
	}

	@Override
	public int getCount() {

		// A null list is shown as an empty one instead of failing.
		return listPunchCardRecords == null ? 0 : listPunchCardRecords.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		
		// Every row is reported as disabled, so rows do not respond to clicks or selection.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they are, which is why every field below, including both
		// connector lines, is set again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.punch_card_records_adapter, null);
		}
		
		TextView punchCardRecordsAdapterYearTv = (TextView) convertView.findViewById(R.id.punch_card_records_adapter_year_tv);
		TextView punchCardRecordsAdapterWeekTv= (TextView) convertView.findViewById(R.id.punch_card_records_adapter_week_tv);
		TextView punchCardRecordsAdapterAbnormalTv= (TextView) convertView.findViewById(R.id.punch_card_records_adapter_abnormal_tv);
		ImageView punchCardrecordsadapterIm = (ImageView) 
				convertView.findViewById(R.id.punch_card_records_adapter_im);
		View punchCardRecordsAdapterTopLine = convertView.findViewById(R.id.punch_card_records_adapter_top_line);
		View punchCardRecordsAdapterBottomLine = convertView.findViewById(R.id.punch_card_records_adapter_bottom_line);
		
		punchCardRecordsAdapterYearTv.setTypeface(type);
		punchCardRecordsAdapterWeekTv.setTypeface(type);
		punchCardRecordsAdapterAbnormalTv.setTypeface(type);
		
		// 日期
		punchCardRecordsAdapterYearTv.setText(listPunchCardRecords.get(position).getCurrentDay().toString());
		// 周
		punchCardRecordsAdapterWeekTv.setText(listPunchCardRecords.get(position).getCurrentWeek().toString());
		// 状态描述
		punchCardRecordsAdapterAbnormalTv.setText(listPunchCardRecords.get(position).getRecordDesc().toString());
		
		// Status 1 gets the problem icon, and any other value gets the normal one.
		if(listPunchCardRecords.get(position).getStatus()==1){
			punchCardrecordsadapterIm.setBackgroundResource(R.drawable.punch_problem_icon);
		}else{
			punchCardrecordsadapterIm.setBackgroundResource(R.drawable.punch_normal_icon);
		}
		
		// For 3 records, row 0 gets line_up over line_middle, row 1 gets middle over middle, and
		// row 2 gets line_middle over line_down. With a single record, row 0 matches this first
		// branch, so line_down is not used.
		if(position==0){
			punchCardRecordsAdapterTopLine.setBackgroundResource(R.drawable.line_up);
			punchCardRecordsAdapterBottomLine.setBackgroundResource(R.drawable.line_middle);
		}else if(position==listPunchCardRecords.size()-1){
			punchCardRecordsAdapterTopLine.setBackgroundResource(R.drawable.line_middle);
			punchCardRecordsAdapterBottomLine.setBackgroundResource(R.drawable.line_down);
		}else{
			punchCardRecordsAdapterBottomLine.setBackgroundResource(R.drawable.line_middle);
			punchCardRecordsAdapterTopLine.setBackgroundResource(R.drawable.line_middle);
		}
		
		
		return convertView;
	}

	/**
	 * Only the context and typeface references are cleared; the inflater and the record list stay
	 * held.
	 */
	public void free() {

		context = null;
		type = null;
	}

}
