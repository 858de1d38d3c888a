// Stand-in for the UL test harness's listener interfaces (com.ults.listeners), with the members this SDK implements.
package com.ults.listeners

enum class ChallengeType { SINGLE_TEXT_INPUT, SINGLE_SELECT, MULTI_SELECT, OUT_OF_BAND, HTML_UI }
