// Stand-in for the ad SDK's IATAdFilter: the app's rule for dropping an ad (true drops it).
package com.anythink.core.api

interface IATAdFilter {
    fun isAdFilter(aTAdInfo: ATAdInfo?, iatThirdPartyMaterial: IATThirdPartyMaterial?): Boolean
}
