// Stand-in for the UL test harness's listener interfaces (com.ults.listeners), with the members this SDK implements.
package com.ults.listeners

interface BaseSdkChallenge {
    fun clickSubmitButton()
    fun clickCancelButton()
    fun setWhitelistChecked(whitelistCheck: Boolean)
    fun getChallengeType(): ChallengeType
    fun expandTextsBeforeScreenshot()
    fun setLandscapeOrientation(shouldOrientLandscape: Boolean)
}
