/*
 * Invoking this action runs the fragment's submit step.
 */
package app.glide

class SubmitAuthenticationAction(private val fragment: BaseChallengeFragment) : () -> Unit {

    override fun invoke() {
        fragment.submit()
    }
}
