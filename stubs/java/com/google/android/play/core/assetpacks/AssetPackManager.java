/*
 * Stand-in for Play Asset Delivery's AssetPackManager (on-demand packs). The store's copy of pack P
 * is the folder P/ of the app's data folder app_play_asset_store; fetch copies it, on a worker
 * thread, into app_assetpacks/P/assets and tells the listeners on the main thread: DOWNLOADING after
 * each file, then COMPLETED; FAILED when the store has no such pack or the copy fails. fetch and
 * removePack return nothing, as the app reads neither's result.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Unlike Play, which downloads packs and also reports PENDING and TRANSFERRING, this manager only
 * copies local folders and reports DOWNLOADING, COMPLETED or FAILED; it has no unregisterListener
 * or cancel.
 */
public class AssetPackManager {
    final Context m_Context;
    private final Set<AssetPackStateUpdateListener> m_Listeners = new CopyOnWriteArraySet<>();
    private final Handler m_Main = new Handler(Looper.getMainLooper());

    AssetPackManager(Context context) {
        m_Context = context;
    }

    private File store(String pack) {
        return new File(m_Context.getDir("play_asset_store", Context.MODE_PRIVATE), pack);
    }

    private File installed(String pack) {
        return new File(m_Context.getDir("assetpacks", Context.MODE_PRIVATE), pack);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        m_Listeners.add(listener);
    }

    /** The fetched pack's location, null when it is not on the device. */
    public AssetPackLocation getPackLocation(String pack) {
        File dir = installed(pack);
        return dir.isDirectory() ? new AssetPackLocation(dir.getPath()) : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packs) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String pack : packs)
            states.put(pack, state(pack));
        return Task.forResult(new AssetPackStates(states));
    }

    public void fetch(List<String> packs) {
        for (String pack : packs) {
            AssetPackState state = state(pack);
            if (state.status() == AssetPackStatus.NOT_INSTALLED)
                new Thread(() -> download(pack, state.m_nTotal)).start();
            else
                post(state);
        }
    }

    /**
     * Deletes at once on the calling thread, unlike Play's removal, which runs asynchronously.
     */
    public void removePack(String pack) {
        delete(installed(pack));
    }

    private AssetPackState state(String pack) {
        if (installed(pack).isDirectory()) {
            long size = size(installed(pack));
            return new AssetPackState(pack, AssetPackStatus.COMPLETED, size, size);
        }
        if (store(pack).isDirectory())
            return new AssetPackState(pack, AssetPackStatus.NOT_INSTALLED, 0, size(store(pack)));
        return new AssetPackState(pack, AssetPackStatus.FAILED, 0, 0);
    }

    private void download(String pack, long total) {
        File part = new File(installed(pack).getPath() + ".part");
        long[] done = {0};
        try {
            delete(part);
            copy(pack, store(pack), new File(part, "assets"), done, total);
            if (!part.renameTo(installed(pack)))
                throw new IOException("cannot move " + part);
            post(new AssetPackState(pack, AssetPackStatus.COMPLETED, done[0], total));
        } catch (IOException e) {
            delete(part);
            post(new AssetPackState(pack, AssetPackStatus.FAILED, done[0], total));
        }
    }

    private void copy(String pack, File from, File to, long[] done, long total) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] list = from.listFiles();
            for (File f : list == null ? new File[0] : list)
                copy(pack, f, new File(to, f.getName()), done, total);
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            done[0] += in.transferTo(out);
        }
        post(new AssetPackState(pack, AssetPackStatus.DOWNLOADING, done[0], total));
    }

    private void post(final AssetPackState state) {
        m_Main.post(() -> {
            for (AssetPackStateUpdateListener l : m_Listeners)
                l.onStateUpdate(state);
        });
    }

    private static long size(File f) {
        if (!f.isDirectory())
            return f.length();
        long total = 0;
        File[] list = f.listFiles();
        for (File c : list == null ? new File[0] : list)
            total += size(c);
        return total;
    }

    private static void delete(File f) {
        File[] list = f.listFiles();
        for (File c : list == null ? new File[0] : list)
            delete(c);
        f.delete();
    }
}
