/*
 * Wraps an existing message view and finds its title, text, link and progress children once, by
 * id, in the constructor. Each setter then changes one child, and each visibility pair maps true
 * to VISIBLE and false to GONE. The is-visible getters are true only for VISIBLE, so an INVISIBLE
 * child reads as hidden. The child ids are looked up once in the constructor, so the wrapped view
 * must already contain them.
 */
package com.zalneria.poser.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneria.poser.R;

public class MessageViewWrapper
{
	private final View messageView;
	private final TextView titleView;
	private final TextView textView;
	private final TextView linkView;
	private final ProgressBar progressView;
	
	public MessageViewWrapper(View messageView)
	{
		this.messageView = messageView;
		titleView = (TextView)messageView.findViewById(R.id.no_content_title);
		textView = (TextView)messageView.findViewById(R.id.no_content_text);
		linkView = (TextView)messageView.findViewById(R.id.start_browsing_link);
		progressView = (ProgressBar)messageView.findViewById(R.id.no_content_progress);
	}
	
	/**
	 * Each text has an int overload that takes a string resource id and a String overload that
	 * takes the text itself.
	 */
	public void setTitle(int titleResourceId)
	{
		titleView.setText(titleResourceId);
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
	
	public void setText(int messageResourceId)
	{
		textView.setText(messageResourceId);
	}
	
	public void setText(String message)
	{
		textView.setText(message);
	}
	
	public void setLinkText(int linkResourceId)
	{
		linkView.setText(linkResourceId);
	}
	
	public void setLinkText(String link)
	{
		linkView.setText(link);
	}
	
	public boolean isLinkTextVisible()
	{
		return linkView.getVisibility() == View.VISIBLE;
	}
	
	public void setLinkTextVisible(boolean visible)
	{
		linkView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setOnLinkClickedListener(View.OnClickListener linkClickListener)
	{
		linkView.setOnClickListener(linkClickListener);
	}
	
	/**
	 * Sets the link from a string resource and shows it in one call, so the link never appears
	 * with stale text.
	 */
	public void showLinkText(int resourceId)
	{
		setLinkText(resourceId);
		setLinkTextVisible(true);
	}
	
	public boolean isVisible()
	{
		return messageView.getVisibility() == View.VISIBLE;
	}
	
	public void setVisible(boolean visible)
	{
		messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public boolean isProgressVisible()
	{
		return progressView.getVisibility() == View.VISIBLE;
	}
	
	public void setProgressVisible(boolean visible)
	{
		progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
