// Stand-in for the UL test harness's listener interfaces (com.ults.listeners), with the members this SDK implements.
package com.ults.listeners.challenges

import android.view.View
import com.ults.listeners.BaseSdkChallenge

interface OutOfBandChallenge : BaseSdkChallenge {
    fun getCachedView(viewId: Int): View?
    fun clearViewCache()
}
