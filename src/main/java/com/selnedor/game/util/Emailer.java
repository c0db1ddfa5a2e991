package com.selnedor.game.util;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends a mail with file attachments through the user's mail app. Without the storage permission it
 * asks for it (request 25133) and the activity calls resend() once it is granted.
 */
public final class Emailer
{
	/**
	 * The activity must pass this code's grant on to resend.
	 */
	private static final int RC_STORAGE_PERMISSION = 25133;

	private final GameActivityBaseCore m_owner_activity;
	private String m_address = null;
	private String m_subject = null;
	private String m_body = null;
	private String[] m_attachments = null;

	public Emailer(GameActivityBaseCore owner_activity)
	{
		m_owner_activity = owner_activity;
	}

	/** Attachment paths must lie under the FileProvider's paths (res/xml/file_paths.xml). */
	public void send(String address, String subject, String body, String[] attachments)
	{
		m_address = address;
		m_subject = subject;
		m_body = body;
		// Kept before the permission check so that resend can send them after the grant.
		m_attachments = attachments;
		// True when the permission is already granted. Otherwise the mail waits for resend.
		if(m_owner_activity.makeSurePermissionIsGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, RC_STORAGE_PERMISSION))
			resend();
	}

	/** Sends the last mail given to send() again; does nothing before the first one. */
	public void resend()
	{
		// Nothing has been given to send yet.
		if(m_attachments == null)
			return;

		Intent intent = GameActivityBaseCore.newEmailIntent(m_owner_activity, m_address, m_subject, m_body);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		ClipData clip = null;
		for(String path : m_attachments)
		{
			// The authority must match the manifest's provider. A path outside its roots throws
			// IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(m_owner_activity, m_owner_activity.getPackageName() + ".provider", new File(path));
			uris.add(uri);
			// An empty attachment array leaves clip null, and the mail goes without attachments.
			if(clip == null)
				clip = ClipData.newRawUri(null, uri);
			else
				clip.addItem(new ClipData.Item(uri));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// Android grants EXTRA_STREAM only for ACTION_SEND(_MULTIPLE): the chooser grants the ClipData.
		intent.setClipData(clip);
		// Together with the ClipData, this lets the chosen app read every attachment.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		m_owner_activity.startActivity(Intent.createChooser(intent, "Send mail..."));
	}
}
