// Stand-in for the ad SDK's ATNetworkConfirmInfo: what a network asks to confirm before a
// download. The stand-in ads download nothing, so it carries nothing.
package com.anythink.core.api

class ATNetworkConfirmInfo
