package com.inscription;

import android.app.AlertDialog;
import android.content.Context;

import com.evrilia.R;
import com.evrilia.datatype.Message;
import com.evrilia.localdatabase.model.MessageLocalModel;
import com.evrilia.model.MessageModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows service messages in one dialog. Shown messages are kept locally and reported read to the
 * server, so messages shown automatically are not shown again.
 */
public class ChangeLogDialog
{
	private Context context;

	public ChangeLogDialog(Context context)
	{
		this.context = context;
	}

	/**
	 * Lists each message as its type line over its text. Must run on the UI thread.
	 */
	public void show(ArrayList<Message> messages)
	{
		StringBuilder text = new StringBuilder();
		int[] codes = new int[messages.size()];

		MessageLocalModel messageLocalModel = new MessageLocalModel(context);
		messageLocalModel.open();
		for (int i = 0; i < messages.size(); i++)
		{
			Message message = messages.get(i);
			if (i > 0)
			{
				text.append("\n\n");
			}
			text.append(message.getType(context)).append("\n").append(message.getDesc());
			messageLocalModel.insert(message);
			codes[i] = message.getCode();
		}
		messageLocalModel.close();

		try
		{
			new MessageModel().ReadMessages(codes);
		}
		catch (IOException | XmlPullParserException | JSONException e)
		{
			// Only the server's read marks are lost; the messages are kept locally all the same.
			e.printStackTrace();
		}

		new AlertDialog.Builder(context).setTitle(R.string.messagesTitle).setMessage(text)
				.setPositiveButton(R.string.ok, null).show();
	}
}
