/*
 * Fills a dialog window with a selectable list of payment options, cards, banks or prices. Callers
 * set the title, items, pay type, selected value and close flag, then call setup(). setup looks
 * views up by id in the window, styles the ListView and attaches PaySelectAdapter. setup reads the
 * title, close flag and pay type once, so these must be set before it. The adapter reads items,
 * payType and selectedValue each time a row is bound. Tapping a row passes contentView and the
 * item to itemClickListener, then dismisses the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.BankType;
import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.pay_platform.CardPayActivity;

import java.util.List;

public class AlertController {

	/**
	 * Mode that picks the divider, the footer and which row views show: BANK shows icon, title and
	 * hint; CARD shows icon and subtitle; PRICE shows subtitle only.
	 */
	public enum DialogPayType {
		BANK, CARD,PRICE
	}
	
	private boolean closeButtonVisible = false;
	
	/**
	 * Compared with equals against each row's name or raw price string, and the matching row gets
	 * its checkbox ticked; null ticks no row.
	 */
	private String selectedValue;
	
	/**
	 * Forwarded unchanged as the first argument of onPayItemClick.
	 */
	public View contentView;
	
	private DialogPayType payType;
	
	/**
	 * Rows handle PayType, CardType, String and BankType elements; any other type gets only the
	 * visibility reset.
	 */
	List<?> items ;
	
	final Context context;
	private CharSequence title;
	
	private TextView titleView;
	
	final DialogInterface dialogInterface;
	
	private final Window window;
	
	public OnPayItemClickListener itemClickListener;

	public AlertController(Context context, DialogInterface di,
			Window window) {
		this.context = context;
		this.dialogInterface = di;
		this.window = window;
	}

	/**
	 * Updates the visible text at once if setup already bound titleView, which happens only when
	 * setup saw a non-empty title; otherwise the value waits for setup.
	 */
	public final void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	public final void setItems(List<?> items) {
		this.items = items;
	}
	
	/**
	 * 设置支付方式类型
	 */
	public final void setPayType(DialogPayType payType){
		this.payType = payType;
	}
	
	/**
	 * 设置已经选中的值
	 */
	public final void setSelectedValue(String value){
		this.selectedValue = value;
	}
	
	/**
	 * 关闭按钮
	 */
	public final void setCloseButtonVisible(boolean isVisible){
		this.closeButtonVisible = isVisible;
	}
	
	/**
	 * The window's content must already be set, because every view here is found by id in the
	 * window.
	 */
	public final void setup() {
		// Title
		boolean hasTitle = false;
		RelativeLayout topPanel = (RelativeLayout) window
				.findViewById(R.id.topPanel);
		// A null or empty title hides the whole top panel, the close button included.
		hasTitle = !TextUtils.isEmpty(title);
		if (hasTitle) {
			
			titleView = (TextView) topPanel.findViewById(R.id.title);
			titleView.setText(title);
			
			topPanel.findViewById(R.id.img_close_dialog).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogInterface != null) {
						dialogInterface.dismiss();
					}
				}
			});
			
			// The close listener is always attached; the flag only decides whether the button is
			// visible.
			topPanel.findViewById(R.id.img_close_dialog).setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
	
		} else {
			topPanel.setVisibility(View.GONE);
		}
		
		ListView listView = (ListView)window.findViewById(R.id.select_list_view);
		listView.setFadingEdgeLength(0);
		// PRICE mode uses a different divider drawable from the other modes.
		listView.setDivider(context.getResources().getDrawable( payType == DialogPayType.PRICE ? R.drawable.list_view_line_divider : R.drawable.list_divider));
		listView.setDividerHeight(1);
		// A transparent selector stops the pressed row from highlighting, so only the checkbox
		// marks the choice.
		listView.setSelector(R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setHeaderDividersEnabled(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
				// Position indexes items directly; the BANK footer is added as not selectable and
				// handles its own click.
				itemClickListener.onPayItemClick(contentView, items.get(position));
				dialogInterface.dismiss();
			}
			
		});
		
		// Only BANK mode adds a footer, and tapping it opens CardPayActivity and closes the
		// dialog.
		if(payType == DialogPayType.BANK){
			View fooView = View.inflate(context, R.layout.pay_select_footer, null);
			fooView.findViewById(R.id.pay_footer).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, CardPayActivity.class));
					dialogInterface.dismiss();
				}
			});
			listView.setFooterDividersEnabled(false);
			listView.addFooterView(fooView, null, false);
		}
		// The adapter is attached after the footer, since older ListView versions accept footers
		// only before setAdapter.
		listView.setAdapter(new PaySelectAdapter());
	}
	
	private class PaySelectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Null items give an empty list rather than an error.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// Rows are inflated once and then recycled, with their child views cached in a
			// ViewHolder stored as the view's tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pay_select_item, null);
				viewHolder.bindViews(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Visibilities and the checkbox are reset on every bind, so a recycled row never keeps
			// state from its previous item.
			viewHolder.icon.setVisibility(payType== DialogPayType.PRICE ? View.GONE : View.VISIBLE);
			viewHolder.subtitle.setVisibility(payType == DialogPayType.BANK ? View.GONE : View.VISIBLE);
			viewHolder.title.setVisibility(payType == DialogPayType.BANK ? View.VISIBLE : View.GONE);
			viewHolder.hint.setVisibility(payType == DialogPayType.BANK ? View.VISIBLE : View.GONE);
			viewHolder.check.setChecked(false);
			
			Object object = getItem(position);
			// Each element type fills the views allowed by the mode and ticks the row whose
			// display name equals selectedValue.
			if(object instanceof PayType){ //支付方式
				
				PayType payType = (PayType)getItem(position);
				String name = payType.getName();
				
				if(AlertController.this.payType == DialogPayType.BANK){
					viewHolder.icon.setImageResource(payType.getIconRes());
					viewHolder.title.setText(name);
					viewHolder.hint.setText(payType.getDescription());
				}else if(AlertController.this.payType == DialogPayType.CARD){
					viewHolder.icon.setImageResource(payType.getIconRes());
					viewHolder.subtitle.setText(name);
				}else if(AlertController.this.payType == DialogPayType.PRICE){
					viewHolder.subtitle.setText(name);
				}
				if(selectedValue != null && selectedValue.equals(name)) viewHolder.check.setChecked(true);
				
			}else if(object instanceof CardType){ //银行卡
				
				CardType cardType = (CardType)getItem(position);
				String name = cardType.getName();
				if(AlertController.this.payType == DialogPayType.BANK){
					viewHolder.icon.setImageResource(cardType.getIconRes());
					viewHolder.title.setText(name);
					viewHolder.hint.setText(cardType.getExchangeRate());
				}else if(AlertController.this.payType == DialogPayType.CARD){
					viewHolder.icon.setImageResource(cardType.getIconRes());
					viewHolder.subtitle.setText(name);
				}else if(AlertController.this.payType == DialogPayType.PRICE){
					viewHolder.subtitle.setText(name);
				}
				if(selectedValue != null && selectedValue.equals(name)) viewHolder.check.setChecked(true);
				
			}else if(object instanceof String){ //价格

				// String items are filled only in PRICE mode. For example, "50" is shown as 50元 in
				// a row 56sp high converted to pixels, while selection compares the raw "50".
				if(payType == DialogPayType.PRICE){
					viewHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 56, context.getResources().getDisplayMetrics())));
					String price =(String)getItem(position);
					if(selectedValue != null && selectedValue.equals(price)) viewHolder.check.setChecked(true);
					viewHolder.subtitle.setText(price +"元");
				}
			}else if(object instanceof BankType){ //充值银行
				
				BankType bankType =(BankType)getItem(position);
				String name 	= bankType.getName();
				
				// BankType forces the icon and subtitle visible whatever the mode, overriding the
				// reset above.
				viewHolder.icon.setImageResource(bankType.getIconRes());
				viewHolder.subtitle.setText(name);
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.subtitle.setVisibility(View.VISIBLE);
				
				if(selectedValue != null && selectedValue.equals(name)) viewHolder.check.setChecked(true);
			}
				
			return convertView;
		}
	}
	
	/**
	 * Holds one row's child views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder{
		private RelativeLayout layout;
		private ImageView icon;
		private TextView title;
		private TextView hint;
		private TextView subtitle;
		private CheckBox check;
		
		public final void bindViews(View view){
			layout = (RelativeLayout)view.findViewById(R.id.pay_dialog_item);
			icon = (ImageView)view.findViewById(R.id.pay_img);
			title = (TextView)view.findViewById(R.id.pay_txt);
			hint = (TextView)view.findViewById(R.id.pay_hint);
			subtitle  = (TextView)view.findViewById(R.id.pay_txt2);
			check = (CheckBox)view.findViewById(R.id.pay_check);
		}
		
	}
	
	/**
	 * Public, mutable holder for the same settings as the controller, plus cancelable and
	 * customView; this class itself never reads it.
	 */
	public static class AlertParams {
		public final Context context;
		public boolean cancelable;
		public CharSequence title;
		public List<?> items;
		public OnPayItemClickListener itemClickListener;
		public DialogPayType payType;
		public View customView;
		
		public String selectedValue;
		
		public AlertParams(Context context) {
			this.context = context;
		}
		
	}
}
