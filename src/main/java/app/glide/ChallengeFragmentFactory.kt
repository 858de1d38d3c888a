/*
 * Gives the fragment manager a new instance when it recreates a fragment by class name. The five
 * challenge fragment names are matched exactly and each gets a fresh no-argument instance, so no
 * state passes through construction.
 */
package app.glide

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Builds the challenge fragments directly; any other class goes through the default reflection.
 */
class ChallengeFragmentFactory : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment = when (className) {
        TextInputFragment::class.java.name -> TextInputFragment()
        SingleSelectFragment::class.java.name -> SingleSelectFragment()
        MultiSelectChallengeFragment::class.java.name -> MultiSelectChallengeFragment()
        OutOfBandChallengeFragment::class.java.name -> OutOfBandChallengeFragment()
        HtmlChallengeFragment::class.java.name -> HtmlChallengeFragment()
        else -> super.instantiate(classLoader, className)
    }
}
