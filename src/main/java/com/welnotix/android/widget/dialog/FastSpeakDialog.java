/*
 * Pops up canned chat phrases, six at a time, in a flow layout. Tapping a phrase sends it as a
 * chat message and closes the dialog. The constructor computes the page count and renders the
 * first page. fillPage then moves pageIndex on to the following page, so each refresh tap shows
 * the next six, wrapping back to the first.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.user.account.VerifyMobileActivity;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class FastSpeakDialog extends BaseDialog implements View.OnClickListener {

	private Context context;
	private FlowLayout contentLayout;
	private List<String> phrases = new ArrayList<String>();
	private int pageIndex = 0;       // 当前页数
	private int pageCount =0;       // 页数
	private static final int TOTAL_PAGE_NUM = 6; //每页个数

	public FastSpeakDialog(Context context,List<String> phrases) {
		super(context, R.layout.layout_fast_speak_dialog);
		// With a null list nothing is set up: no views are found, no listeners are attached and no
		// page is rendered.
		if(phrases != null){
			this.phrases = phrases;
			this.context = context;
			setCanceledOnTouchOutside(false);
			contentLayout = (FlowLayout) findViewById(R.id.fast_speak_content_layout);
			findViewById(R.id.btn_close).setOnClickListener(this);
			findViewById(R.id.btn_refresh).setOnClickListener(this);
			findViewById(R.id.btn_speak_more).setOnClickListener(this);
			pageIndex = 0; //设置开始页数
			pageCount =0;
			//计算生成的总页数
			int size =  this.phrases.size();
			// The page count is the ceiling of size / 6, e.g. 13 phrases give 13 / 6 + 1 = 3 pages
			// and 12 phrases give 2. An empty list leaves it at 0.
			if( size > 0){
				if(size % TOTAL_PAGE_NUM > 0 ){
					pageCount = size /  TOTAL_PAGE_NUM + 1;
				} else {
					pageCount = size /  TOTAL_PAGE_NUM;
				}
			}
			fillPage();
		}
	}

	/**
	 * 填充界面数据
	 */
	private void fillPage() {
		if(contentLayout != null){
			contentLayout.removeAllViews();

			// The loop covers indexes from pageIndex * 6 up to, but not including, the start of
			// the next page, and stops early at the end of the list, e.g. page 2 of 13 phrases
			// shows only index 12.
			for (int i = pageIndex * TOTAL_PAGE_NUM;
				 i < (pageIndex * TOTAL_PAGE_NUM + TOTAL_PAGE_NUM) && i < this.phrases.size();
				 i++) {
				final String phrase = this.phrases.get(i);
				if(contentLayout != null){
					final TextView phraseView = new TextView(context);
					phraseView.setText(phrase);
					phraseView.setTextAppearance(context, R.style.FastSpeakButtonStyle);
					phraseView.setBackgroundResource(R.drawable.selector_fast_speak_btn);
					phraseView.setGravity(Gravity.CENTER);
					phraseView.setPadding(DisplayUtils.dpToPx(13), 0, DisplayUtils.dpToPx(13), 0);
					ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(32));
					layoutParams.setMargins(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(6),
							DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(6));

					phraseView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getContext();
							MessageSendUtils.sendChat(phrase);
							dismiss();
						}
					});
					contentLayout.addView(phraseView, layoutParams);
				}
			}
			////设置后移一页
			if(pageIndex < pageCount){
				// Advances to the next page for the following call and wraps to 0 after the last
				// one. With one page it wraps straight back, so refresh redraws the same phrases.
				// With no pages, pageIndex stays 0.
				pageIndex++;
				//如果后移一页超过了总页数，设置回到第一页
				if(pageIndex >= pageCount){
					pageIndex = 0;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			this.dismiss();
			break;
		case R.id.btn_refresh:
			view.setEnabled(false);
			fillPage();
			view.setEnabled(true);
			break;
		case R.id.btn_speak_more:
			context.startActivity(new Intent(context, VerifyMobileActivity.class));
			dismiss();
			break;
		default:
			break;
		}
	}
}
