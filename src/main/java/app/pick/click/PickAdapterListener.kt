/*
 * One type combining pick callbacks with the animation-finish and guide listeners.
 */
package app.pick.click

interface PickAdapterListener: PickCallback, AnimFinishListener, PickGuideListener
