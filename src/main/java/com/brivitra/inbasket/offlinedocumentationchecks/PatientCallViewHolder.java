/*
 * Binds one offline documentation check message to a list row. The constructor looks up the row's
 * text and icon views once, and bind fills them from an OfflineDocCheckMessage each time the row
 * is shown. The constructor is private, so list code can only get holders by calling
 * FACTORY.create with an inflated row view.
 */
package com.brivitra.inbasket.offlinedocumentationchecks;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageListSection;

class PatientCallViewHolder extends MessageListSection<OfflineDocCheckMessage>
{
	private TextView subjectView;
	private TextView patientNameView;
	private TextView senderNameView;
	private TextView sentInstantView;
	private ImageView statusIcon;
	private ImageView priorityIcon;
	
	/**
	 * A single stateless anonymous factory shared by every list that uses this holder; it is the
	 * only way outside code can build one.
	 */
	static final ViewHolderFactory<OfflineDocCheckMessage> FACTORY=new ViewHolderFactory<OfflineDocCheckMessage>() {
		
		@Override
		public MessageListSection<OfflineDocCheckMessage> create(View view)
		{

			return new PatientCallViewHolder(view);
		}
	};

	private PatientCallViewHolder(View view)
	{
		super(view);
		
		// Views are found once here and kept in fields, so bind does no lookups when a row is
		// reused. The casts assume the layout's ids point at TextView and ImageView widgets;
		// otherwise a ClassCastException is thrown.
		subjectView=(TextView)view.findViewById(InBasketIds.subject_text);
		patientNameView=(TextView)view.findViewById(InBasketIds.patient_name_text);
		senderNameView=(TextView)view.findViewById(InBasketIds.sender_name_text);
		sentInstantView=(TextView)view.findViewById(InBasketIds.sent_instant_text);
		statusIcon=(ImageView)view.findViewById(InBasketIds.status_icon);
		priorityIcon=(ImageView)view.findViewById(InBasketIds.priority_icon);
	}

	@Override
	public void bind(OfflineDocCheckMessage item, ListItemContext context)
	{
		Context ctx=itemView.getContext();
		
		// The patient name goes through a format string resource, so the label text around the
		// name comes from resources rather than from the item.
		patientNameView.setText(ctx.getString(InbasketResourceIds.patient_name_label,item.getPatientName()));
		sentInstantView.setText(item.getSentInstant());
		statusIcon.setImageResource(MessageIcons.getStatusIcon(item.getRecipientStatus()));
		priorityIcon.setImageResource(MessageIcons.getPriorityIcon(item.getPriority()));
		subjectView.setText(item.getSubject());
		
		// Both the patient name and the subject take their typeface from recipient status with
		// style NORMAL, so one status value drives the status icon and the look of both texts
		// together.
		patientNameView.setTypeface(MessageIcons.getStatusTypeface(item.getRecipientStatus()),Typeface.NORMAL);
		senderNameView.setText(item.getSenderName());
		subjectView.setText(item.getSubject());
		subjectView.setTypeface(MessageIcons.getStatusTypeface(item.getRecipientStatus()),Typeface.NORMAL);
		senderNameView.setText(item.getSenderName());
	}

}
