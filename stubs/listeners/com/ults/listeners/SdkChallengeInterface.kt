// Stand-in for the UL test harness's listener interfaces (com.ults.listeners), with the members this SDK implements.
package com.ults.listeners

interface SdkChallengeInterface {
    fun getCurrentChallenge(): BaseSdkChallenge
}
