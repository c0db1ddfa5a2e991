/*
 * Shares files through the system as an ACTION_SEND_MULTIPLE intent and tells native code when the
 * launched activity returns. The path-array share stores its arguments in m_context so retry_share
 * can resend them. It turns each path into a content URI through FileProvider and hands the list
 * to the URI share, which starts the activity under RC_SHARE_IMAGE. The owning activity must
 * forward its results to onActivityResult for the native callback to fire.
 */
package com.selnedor.game.util;

import android.content.Intent;

import androidx.core.content.FileProvider;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.util.ArrayList;

public final class ShareSupport {
    static private final String TAG = "ShareSupport";

    private final GameActivityBaseCore m_owner_activity;

    private class Context {
        public String[] recipients = null;
        public String subject = null;
        public String msg = null;
        public String[] attachments = null;

        public Context(String[] recipients, String subject, String message, String[] attachments) {
            this.recipients = recipients;
            this.subject = subject;
            this.msg = message;
            this.attachments = attachments;
        }

        public void reset(String[] recipients, String subject, String message, String[] attachments) {
            this.recipients = recipients;
            this.subject = subject;
            this.msg = message;
            this.attachments = attachments;
        }
    }

    private Context m_context = null;

    private static final int RC_SHARE_IMAGE = 30303;

    /**
     * Returns true only for RC_SHARE_IMAGE, so the caller can pass other request codes on.
     * result_code and data are not read, and native code is told true on the GL thread.
     */
    public boolean onActivityResult(int request_code, int result_code, android.content.Intent data) {
        if (null == m_owner_activity)
            return false;

        boolean to_return = true;

        switch (request_code) {
            case RC_SHARE_IMAGE:
                m_owner_activity.runOnGlThreadUICritical(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnShareExecuted(true);
                    }
                });
                break;

            default:
                to_return = false;
        }

        return to_return;
    }

    public ShareSupport(GameActivityBaseCore owner_activity) {
        m_owner_activity = owner_activity;
    }

    /**
     * Does nothing until share has been called once with file paths.
     */
    public final void retry_share() {
        if (null != m_context) {
            share(m_context.recipients, m_context.subject, m_context.msg, m_context.attachments);
        }
    }

    public final void share(String[] recipients,
                       String subject,
                       String message,
                       String[] att) {
        if (null == m_context) m_context = new Context(recipients, subject, message, att);
        else m_context.reset(recipients, subject, message, att);
        ArrayList<android.net.Uri> urls = new ArrayList<>();
        // Null entries are skipped. The authority is the package name plus ".provider", so a
        // FileProvider with that authority must be declared for getUriForFile to resolve the file.
        for (String path : att) {
            if (null == path)
                continue;

            android.net.Uri uri = FileProvider.getUriForFile(m_owner_activity,
                    m_owner_activity.getApplicationContext().getPackageName() + ".provider",
                    new java.io.File(path));

            urls.add(uri);
        }

        share(recipients, subject, message, urls);
    }

    public native void nativeOnShareExecuted(boolean succeeded);

    public final void share(String[] recipients,
                       String subject,
                       String message,
                       ArrayList<android.net.Uri> att) {
        if (null == m_owner_activity)
            return;

        android.content.Intent share_intent = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        share_intent.setType("image/*");

        share_intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        share_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        share_intent.putExtra(Intent.EXTRA_TEXT, message);

        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, att);
        // Lets the receiving app read the content URIs, which it could not open otherwise.
        share_intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

        m_owner_activity.startActivityForResult(share_intent, RC_SHARE_IMAGE);
    }
}
