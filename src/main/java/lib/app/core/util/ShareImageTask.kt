/*
 * Runs the poster drawing on whichever thread executes this Runnable.
 */
package lib.app.core.util

/** Draws the check-in poster off the main thread. */
class ShareImageTask(private val generator: ShareImageGenerator) : Runnable {
    override fun run() {
        generator.generate()
    }
}
