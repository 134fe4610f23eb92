package app.ads

class AppConfig {

    val primaryKey : String?
        get() {
            return "";
        }

    val secondaryKey : String?
        get() {
            return ""
        }

    /**
     * The only key the ad code reads; the empty-key checks elsewhere depend on this value.
     */
    val defaultKey : String?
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
