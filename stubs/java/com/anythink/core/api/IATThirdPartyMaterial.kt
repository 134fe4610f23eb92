// Stand-in for the ad SDK's IATThirdPartyMaterial: an ad's creative as handed to IATAdFilter.
// The stand-in ads have no third-party creative, so none is ever handed.
package com.anythink.core.api

interface IATThirdPartyMaterial
