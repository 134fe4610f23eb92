// Stand-in for the Kuaishou ad SDK's proxy activity, the base of that network's ad screens. No
// stand-in ad opens it; the app only tests an activity against this type.
package com.kwad.sdk.api.proxy

import android.app.Activity

open class BaseProxyActivity : Activity()
