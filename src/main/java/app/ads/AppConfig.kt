package app.ads

class AppConfig {

    val nativePlacementId : String?
        get() {
            return "YOUR_TOPON_NATIVE_PLACEMENT_ID";
        }

    val interstitialPlacementId : String?
        get() {
            return "YOUR_TOPON_INTERSTITIAL_PLACEMENT_ID"
        }

    /**
     * The rewarded video's placement id; the empty-key checks of the rewarded video and the ad
     * filter depend on this value.
     */
    val rewardVideoPlacementId : String?
        get() {
            return "YOUR_TOPON_PLACEMENT_ID"
        }

    companion object {
        @Volatile private var instance: AppConfig? = null

        /**
         * Double-checked lazy singleton; the volatile field makes the created instance visible to
         * other threads.
         */
        fun getInstance(): AppConfig {
            return instance ?: synchronized(this) {
                instance ?: AppConfig().also { instance = it }
            }
        }
    }

}
