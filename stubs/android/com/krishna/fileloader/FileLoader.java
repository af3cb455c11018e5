/*
 * Small replacement for the FileLoader library (com.krishna.fileloader), which no package registry
 * serves here. Only the chain the app calls: with(ctx).load(url[, force]).fromDirectory(dir, type)
 * .asFile(listener). It downloads with OkHttp on a background thread into the app's files
 * (DIR_INTERNAL) or cache (DIR_CACHE) folder, reuses a file already downloaded from the same URL
 * unless forced, and reports on the main thread.
 */
package com.krishna.fileloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileLoader {
    public static final int DIR_INTERNAL = 1;
    public static final int DIR_CACHE = 2;

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private String url;
    private boolean forceLoadFromNetwork;
    private String dirName = "";
    private int dirType = DIR_INTERNAL;

    private FileLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileLoader with(Context context) {
        return new FileLoader(context);
    }

    public FileLoader load(String url) {
        return load(url, false);
    }

    public FileLoader load(String url, boolean forceLoadFromNetwork) {
        this.url = url;
        this.forceLoadFromNetwork = forceLoadFromNetwork;
        return this;
    }

    public FileLoader fromDirectory(String dirName, int dirType) {
        this.dirName = dirName;
        this.dirType = dirType;
        return this;
    }

    public void asFile(final FileRequestListener<File> listener) {
        final FileLoadRequest request = new FileLoadRequest();
        final File dir = new File(dirType == DIR_CACHE ? context.getCacheDir() : context.getFilesDir(), dirName);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(dir);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoad(request, new FileResponse<>(file));
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(request, e);
                        }
                    });
                }
            }
        }, "FileLoader");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The file is named from the URL, so the same URL finds the same file again. It is written
     * under a temporary name first, so a broken download is never taken for a finished one.
     */
    private File download(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, fileName(url));
        if (file.isFile() && !forceLoadFromNetwork) {
            return file;
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File part = new File(dir, file.getName() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return file;
    }

    private static String fileName(String url) {
        String path = url.split("[?#]")[0];
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String extension = dot >= 0 ? last.substring(dot) : "";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
            return String.format("%040x", new BigInteger(1, digest)) + extension;
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(url.hashCode()) + extension;
        }
    }
}
