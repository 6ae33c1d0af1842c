package com.google.mlkit.common.model;

/**
 * Stand-in for ML Kit's DownloadConditions (see RemoteModelManager). The stand-in fetches nothing,
 * so the Wi-Fi condition is kept but not enforced.
 */
public class DownloadConditions {
    private final boolean wifiRequired;

    private DownloadConditions(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
    }

    public boolean isWifiRequired() {
        return wifiRequired;
    }

    public static class Builder {
        private boolean wifiRequired;

        public Builder requireWifi() {
            wifiRequired = true;
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions(wifiRequired);
        }
    }
}
