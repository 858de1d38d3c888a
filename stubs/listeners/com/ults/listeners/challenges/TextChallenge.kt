// Stand-in for the UL test harness's listener interfaces (com.ults.listeners), with the members this SDK implements.
package com.ults.listeners.challenges

import com.ults.listeners.BaseSdkChallenge

interface TextChallenge : BaseSdkChallenge {
    fun typeTextChallengeValue(challengeValue: String?)
}
