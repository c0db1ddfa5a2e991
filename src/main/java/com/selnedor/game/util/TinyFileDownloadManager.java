/*
 * Starts one asynchronous HTTP download per call to a local path and reports its outcome to native
 * code, with no pause or resume handling. Before starting, an existing file at the target is moved
 * aside to a ".old" copy; the listener restores that copy on failure and deletes it on success.
 * The download id is also the request cookie and the key in m_request_args_map, which records
 * which thread the native callback should run on. Each entry is removed when its result comes in.
 */
package com.selnedor.game.util;

import com.selnedor.game.shared.GameActivityBaseCore;

public class TinyFileDownloadManager extends FileDownloadManagerBase {
    public TinyFileDownloadManager(GameActivityBaseCore activity) {
        super(activity);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Returns 0 without starting anything when the URL or path is empty. Otherwise the id is the
     * path's hashCode, so two downloads to the same path get the same id and share one map entry.
     */
    @Override
    public long enqueueDownload(String url, String local_path, ExecThreadType thread_type) {
        if (url.isEmpty() || local_path.isEmpty())
            return 0;

        String fname = local_path;
        java.io.File local_file = new java.io.File(fname);
        // Parent directories are created so the request has somewhere to write; a bare file name
        // has no parent and is left as is.
        if (local_file.getParent() != null) {
            java.io.File dirs_to_create = new java.io.File(local_file.getParent());
            dirs_to_create.mkdirs();
        }

        if (local_file.exists()) {
            FileUtil.move(fname, fname + ".old");
        }
        long download_id = fname.hashCode();

        // The id is an int hash, so the int cookie carries it whole; the map is looked up with it
        // widened back to long.
        AsyncHttpFileRequest fileRequest = new AsyncHttpFileRequest((int) download_id, new AsyncHttpFileRequest.Listener() {
            @Override
            public void onRequestFailed(int cookie, AsyncHttpFileRequestParam param) {
                // If the map has no entry for the cookie, the callback runs directly on the thread
                // delivering the result.
                ExecThreadType exec_type = ExecThreadType.ETT_DEFAULT;
                if (m_request_args_map.containsKey((long) cookie)) {
                    exec_type = m_request_args_map.remove((long) cookie);
                }
                java.io.File local_file = null;
                try {
                    android.net.Uri downloaded_file_uri = android.net.Uri.parse(param.out);
                    local_file = new java.io.File(downloaded_file_uri.getPath());
                } catch (Exception ex) {
                }

                // When building the file from param.out throws, local_file stays null and no
                // native callback is made.
                if (null != local_file) {
                    final String local_file_path = local_file.getAbsolutePath();
                    try {
                        java.io.File old_file = new java.io.File(local_file_path + ".old");
                        // Putting the backup back means a failed download leaves the earlier file
                        // in place under its own name.
                        if (old_file.exists()) {
                            FileUtil.move(old_file, local_file);
                        }
                    } catch (Exception ex) {
                    }
                    // ETT_GL_THREAD posts to the GL surface, ETT_UI_THREAD posts to the UI thread,
                    // and any other value calls native code directly.
                    switch (exec_type) {
                        case ETT_GL_THREAD:
                            m_activity.runOnGlSurface(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnOneDownloadFailed(cookie, param.in, local_file_path);
                                }
                            });
                            break;
                        case ETT_UI_THREAD:
                            m_activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnOneDownloadFailed(cookie, param.in, local_file_path);
                                }
                            });
                            break;
                        default:
                            nativeOnOneDownloadFailed(cookie, param.in, local_file_path);
                    }
                }
            }

            @Override
            public void onRequestSucceeded(int cookie, AsyncHttpFileRequestParam param) {
                ExecThreadType exec_type = ExecThreadType.ETT_DEFAULT;
                if (m_request_args_map.containsKey((long) cookie)) {
                    exec_type = m_request_args_map.remove((long) cookie);
                }

                java.io.File local_file = null;
                try {
                    android.net.Uri downloaded_file_uri = android.net.Uri.parse(param.out);

                    local_file = new java.io.File(downloaded_file_uri.getPath());
                } catch (Exception ex) {
                }

                if (null != local_file) {
                    try {
                        java.io.File old_file = new java.io.File(local_file.getAbsolutePath() + ".old");
                        // The backup is dropped only once the new file has arrived.
                        if (old_file.exists()) {
                            old_file.delete();
                        }
                    } catch (Exception ex) {
                    }
                    final String local_fname = local_file.getAbsolutePath();
                    switch (exec_type) {
                        case ETT_GL_THREAD:
                            m_activity.runOnGlSurface(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnOneDownloadSucceeded(cookie, param.in, local_fname);
                                }
                            });
                            break;
                        case ETT_UI_THREAD:
                            m_activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnOneDownloadSucceeded(cookie, param.in, local_fname);
                                }
                            });
                            break;
                        default:
                            nativeOnOneDownloadSucceeded(cookie, param.in, local_fname);
                    }
                }
            }
        });

        // The thread choice is stored after the request starts, under the same id the listener
        // reads back from its cookie.
        fileRequest.execute(new AsyncHttpFileRequestParam(url, fname));
        m_request_args_map.put(download_id, thread_type);

        return download_id;
    }
}
