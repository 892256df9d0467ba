// Stand-in for ExoPlayer's Cronet extension (com.google.android.exoplayer:extension-cronet, not
// served by any registry at 2.14.x): holds the CronetEngine the data sources were made for.
package com.google.android.exoplayer2.ext.cronet;

import androidx.annotation.Nullable;

import org.chromium.net.CronetEngine;

public final class CronetEngineWrapper {
    @Nullable
    private final CronetEngine cronetEngine;

    public CronetEngineWrapper(@Nullable CronetEngine cronetEngine) {
        this.cronetEngine = cronetEngine;
    }

    @Nullable
    CronetEngine getCronetEngine() {
        return cronetEngine;
    }
}
