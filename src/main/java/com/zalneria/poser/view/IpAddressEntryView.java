/*
 * A panel for typing an address that is stored on the application object. The field is filled from
 * the stored value when the view is built, and pressing close hides the panel and saves whatever
 * the field then holds.
 */
package com.zalneria.poser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;

public class IpAddressEntryView extends FrameLayout
{
	private Button closeButton;
	private EditText ipAddress;

	public IpAddressEntryView(Context context)
	{
		super(context);
		setupView(context);
	}

	private void setupView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ip_address_entry_view, this, true);
		
		closeButton = (Button)findViewById(R.id.close_button);
		ipAddress = (EditText)findViewById(R.id.ip_address_entry);
		PoserApplication application = PoserApplication.getApplication(getContext());
		// Prefills the field with the stored address so that editing starts from the current
		// value.
		ipAddress.setText(application.getModuleEditorIpAddress());
		
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Edits are saved only here, so hiding the panel any other way discards them.
				IpAddressEntryView.this.setVisibility(View.GONE);
				
				PoserApplication application = PoserApplication.getApplication(getContext());
				application.setModuleEditorIpAddress(ipAddress.getText().toString());
			}
		});
	}
}
