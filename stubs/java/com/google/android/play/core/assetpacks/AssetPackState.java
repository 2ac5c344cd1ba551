// Stand-in for Play Asset Delivery's AssetPackState: one pack's status and download progress.
package com.google.android.play.core.assetpacks;

/**
 * Unlike Play's class, there is no errorCode() or totalBytesToDownload().
 */
public final class AssetPackState {
    private final String m_Name;
    private final int m_nStatus;
    private final long m_nBytes;
    final long m_nTotal;

    AssetPackState(String name, int status, long bytes, long total) {
        m_Name = name;
        m_nStatus = status;
        m_nBytes = bytes;
        m_nTotal = total;
    }

    public String name() {
        return m_Name;
    }

    /** One of AssetPackStatus. */
    public int status() {
        return m_nStatus;
    }

    public long bytesDownloaded() {
        return m_nBytes;
    }

    public int transferProgressPercentage() {
        return m_nTotal <= 0 ? (m_nStatus == AssetPackStatus.COMPLETED ? 100 : 0) : (int) (m_nBytes * 100 / m_nTotal);
    }
}
