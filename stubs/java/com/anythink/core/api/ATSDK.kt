// Stand-in for the ad SDK's ATSDK entry point: it keeps what the app gives it (ids, channel,
// switches, the ad filter and the custom maps) so that they can be read back.
package com.anythink.core.api

import android.content.Context

object ATSDK {
    var appId: String? = null
        private set
    var appKey: String? = null
        private set
    var channelId: String? = null
        private set
    var logDebug = false
        private set
    var logoVisible = false
        private set
    var started = false
        private set
    var adFilter: IATAdFilter? = null
        private set
    /** The placements the filter applies to. */
    var filteredPlacements: List<String?> = emptyList()
        private set
    var customMap: Map<String, Any>? = null
        private set
    val placementCustomMaps = HashMap<String?, Map<String, Any>?>()

    fun init(context: Context, appId: String, appKey: String?) {
        this.appId = appId
        this.appKey = appKey
    }

    fun setNetworkLogDebug(debug: Boolean) {
        logDebug = debug
    }

    fun setAdLogoVisible(visible: Boolean) {
        logoVisible = visible
    }

    fun setChannel(channel: String?) {
        channelId = channel
    }

    fun start() {
        started = true
    }

    fun setATAdFilter(placementIds: Array<out String?>, filter: IATAdFilter) {
        filteredPlacements = placementIds.toList()
        adFilter = filter
    }

    /** null clears the map. */
    fun initCustomMap(map: Map<String, Any>?) {
        customMap = map
    }

    /** null clears the placement's map. */
    fun initPlacementCustomMap(placementId: String?, map: Map<String, Any>?) {
        if (map == null) placementCustomMaps.remove(placementId) else placementCustomMaps[placementId] = map
    }
}
