/*
 * Grid dialog with up to four share targets. Tapping one builds an ACTION_SEND intent with the
 * screenshot file, the title and the summary, aims it at that target's package (and activity, when
 * one is given), starts it and closes the dialog. The caller sets the file path, title and summary
 * before a tap. While bitmapOk is false, a tap only shows a wait toast and leaves the dialog open.
 */
package com.jd.mrd.delivery.view;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mrd.delivery.R;

/**
 * 分享截图: 微信好友、朋友圈、QQ好友、QQ空间, 以系统分享 Intent 发送图片文件、标题和摘要。
 */
public class ShareDialog extends Dialog {
	/**
	 * NAMES, ICONS and TARGETS are parallel by grid position, so a new target needs an entry at
	 * the same index in all three.
	 */
	private static final String[] NAMES = { "微信好友", "朋友圈", "QQ好友", "QQ空间" };
	private static final int[] ICONS = { R.drawable.share_weixin, R.drawable.share_friend_circle,
			R.drawable.share_qq, R.drawable.share_qqspace };
	/** 目标应用的包名和 (可选) 分享页面 */
	private static final String[][] TARGETS = { { "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI" },
			{ "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI" }, { "com.tencent.mobileqq", null },
			{ "com.qzone", null } };

	private final Activity act;
	private int shareOrginal;
	private String shareTitle, summaray, bitmapLocalUrl;
	/**
	 * Volatile, so a value set from another thread is seen by share on the main thread.
	 */
	private volatile boolean bitmapOk = true;
	/** 每个分享目标一项, 决定显示几个目标 */
	private ArrayList<Integer> shareSpecies;

	public ShareDialog(Activity act, int theme, Handler handler) {
		super(act, theme);
		this.act = act;
		setContentView(R.layout.dialog_share);
		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				// Only the list's size counts. Null shows all four, a shorter list shows the first
				// entries, and a longer one is capped at four.
				return shareSpecies == null ? NAMES.length : Math.min(shareSpecies.size(), NAMES.length);
			}

			public Object getItem(int position) {
				return NAMES[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// Inflates only when there is no recycled view to reuse.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_grid_share, parent, false);
				}
				((ImageView) view.findViewById(R.id.shareImg)).setImageResource(ICONS[position]);
				((TextView) view.findViewById(R.id.tvShareName)).setText(NAMES[position]);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(position);
			}
		});
		findViewById(R.id.linearCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void share(int target) {
		if (!bitmapOk) {
			Toast.makeText(act, "截图正在生成，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// bitmapLocalUrl must be set by now, since new File throws NullPointerException on a null
		// path.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(bitmapLocalUrl)));
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, summaray);
		// setPackage keeps the send inside that app. setClassName further names the exact activity
		// where TARGETS gives one.
		intent.setPackage(TARGETS[target][0]);
		if (TARGETS[target][1] != null) {
			intent.setClassName(TARGETS[target][0], TARGETS[target][1]);
		}
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A missing app, or a missing activity inside it, ends here with a toast naming the
			// target.
			Toast.makeText(act, "未安装" + NAMES[target], Toast.LENGTH_SHORT).show();
		}
		// Closes whether or not the send started.
		dismiss();
	}

	/** 分享来源, 1: 我的主页 */
	public void setShareOrginal(int shareOrginal) {
		this.shareOrginal = shareOrginal;
	}

	public void setSummaray(String summaray) {
		this.summaray = summaray;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/** 截图文件是否已写好; 默认 true */
	public void setBitmapOk(boolean bitmapOk) {
		this.bitmapOk = bitmapOk;
	}

	public void setShareSpecies(ArrayList<Integer> shareSpecies) {
		this.shareSpecies = shareSpecies;
	}

	public void setBitmapLocalUrl(String bitmapLocalUrl) {
		this.bitmapLocalUrl = bitmapLocalUrl;
	}
}
