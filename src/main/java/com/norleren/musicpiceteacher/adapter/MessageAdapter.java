/*
 * Renders a list of messages, each held in a ValueHolder, as rows showing a time, a title and the
 * content. addMessages appends to the list and redraws, and getMessages returns the list itself,
 * so callers can read or change it directly. getView reuses the holder stored on a recycled row to
 * reach the three text views.
 */
package com.norleren.musicpiceteacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.api2.ValueHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<ValueHolder> messages;
	/**
	 * Pattern of month/day followed by 24-hour time, with no year, in the device's default time
	 * zone.
	 */
	private SimpleDateFormat dateFormat;

	@SuppressLint("SimpleDateFormat")
	public MessageAdapter(Context context) {
		this.context = context;
		messages = new ArrayList<ValueHolder>();
		dateFormat = new SimpleDateFormat("MM/dd HH:mm");
	}

	public List<ValueHolder> getMessages() {
		return messages;
	}
	
	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row returns null here and 0 as its id, so callers read row data through
		// getMessages.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addMessages(List<ValueHolder> items) {
		if (items != null && items.size() > 0) {
			this.messages.addAll(items);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify; the rows on screen change at the next notifyDataSetChanged, for example the
	 * one inside addMessages.
	 */
	public void clearMessages() {
		if (messages != null && messages.size() > 0) {
			this.messages.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ValueHolder message = messages.get(position);
		MessageViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MessageViewHolder();
			convertView = View.inflate(context,
					R.layout.activity_message_item, null);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tv_message_time);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.tv_message_content);

			// Stores the holder so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}

		// The time must be a number of epoch milliseconds; a non-numeric value throws
		// NumberFormatException.
		viewHolder.timeView.setText(dateFormat.format(Long.parseLong(message.getTime())));

		viewHolder.titleView.setText(message.getTitle());
		
		// setText replaces the whole content, which also removes any suffix a recycled row had
		// appended before.
		viewHolder.contentView.setText(message.getContent());		
		
		// Appended after setText so the blue link text follows the content. It is shown only for
		// 订单 messages with an order id, and the span covers the whole suffix, leading space
		// included.
		if("订单".equals(message.getType()) && message.getOrderId() != null && message.getOrderId().length() > 0) {
			String text = " 订单详情";
			SpannableString orderLink = new SpannableString(text);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
			orderLink.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.contentView.append(orderLink);
		}
		
		return convertView;
	}

	class MessageViewHolder {
		TextView timeView;
		TextView titleView;
		TextView contentView;
	}

}
